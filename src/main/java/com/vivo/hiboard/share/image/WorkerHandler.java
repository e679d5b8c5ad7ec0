/*
 * Lazily starts one max-priority HandlerThread and hands out a single Handler on its looper, so
 * posted work runs one task at a time on that thread. The synchronized getter makes concurrent
 * first calls share the same thread and handler.
 */
package com.vivo.hiboard.share.image;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkerHandler {

    private static int trdcount = 0;
    private static HandlerThread heavyWorkerThread;
    private static Handler heavyWorkerHandler;

    public synchronized static Handler getHandler() {
        if (heavyWorkerThread == null) {
            String name = "HeavyWorkerThread" + trdcount;
            heavyWorkerThread = new HandlerThread(name);
            heavyWorkerThread.setPriority(Thread.MAX_PRIORITY);
            heavyWorkerThread.start();
            trdcount++;
        }

        if (heavyWorkerHandler == null) {
            heavyWorkerHandler = new Handler(heavyWorkerThread.getLooper());
        }

        return heavyWorkerHandler;
    }
}
