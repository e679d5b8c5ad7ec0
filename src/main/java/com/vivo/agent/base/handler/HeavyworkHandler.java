/*
 * Lazily creates one lowest-priority background HandlerThread and a Handler on its looper, and
 * returns that same Handler on every later call.
 */
package com.vivo.agent.base.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.vivo.agent.base.util.LogUtils;

/**
 * 单个低优先级后台线程的Handler。
 * 已废弃，请使用SchedulerProvider代替。
 */
@Deprecated
public class HeavyworkHandler {

    private static HandlerThread thread;
    private static Handler handler;
    private static int count = 0;
    private static final boolean debug = LogUtils.DEBUG;

    public static Handler getHandler() {
        if (debug) {
            LogUtils.i("HeavyworkThread", "HeavyworkThread-->getHandler");
        }
        // Double-checked creation: the unlocked check skips the lock once a handler exists, and
        // the checks inside the lock stop two racing callers from building two threads.
        if (null == handler) {
            synchronized (HeavyworkHandler.class) {
                if (null == thread) {
                    String threadName = "HeavyworkThread" + count;
                    // With count starting at 0, the thread is named HeavyworkThread0; the Process
                    // priority sets the OS scheduling level, while setPriority below sets the Java
                    // level.
                    thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_LOWEST);
                    LogUtils.i("HeavyworkThread", "create HeavyworkThread = " + threadName);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                    count++;
                }
                if (null == handler) {
                    handler = new Handler(thread.getLooper());
                    LogUtils.i("HeavyworkThread", "HeavyworkThread-->getHandler-->sHandler = " + handler.hashCode());
                }
            }
        }
        return handler;
    }
}
