package com.vivo.agent.base.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, for work that must run on the main thread.
 */
public final class MainHandler {
    private static volatile Handler handler;

    private MainHandler() {
    }

    public static Handler get() {
        if (handler == null) {
            synchronized (MainHandler.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }
}
