package com.vivo.carlink.kit.impl.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread on which the kit binds, unbinds and calls the car service, in order.
 */
public final class HeavyWorkerThread {
    private static volatile HeavyWorkerThread instance;
    private final Handler handler;

    private HeavyWorkerThread() {
        HandlerThread thread = new HandlerThread("carlink-heavy-worker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static HeavyWorkerThread getInstance() {
        if (instance == null) {
            synchronized (HeavyWorkerThread.class) {
                if (instance == null) {
                    instance = new HeavyWorkerThread();
                }
            }
        }
        return instance;
    }

    public void runThread(Runnable runnable) {
        handler.post(runnable);
    }
}
