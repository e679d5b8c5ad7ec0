/*
 * Runs blocking or slow work on one shared background looper thread, started when the class loads,
 * and stops the circle light when that looper receives a message whose what is 1.
 */
package com.vivo.agent.base.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.vivo.agent.base.util.CircleLightUtil;

/**
 * 耗时或其它阻塞线程的任务放在里面
 */
public final class AsyncHandler {
    private static final HandlerThread thread = new HandlerThread("AsyncHandler");
    private static final Handler handler;
    static {
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any other what value is ignored here; posted Runnables run through the base
                // dispatch.
                if (msg.what == 1) {
                    CircleLightUtil.Companion.getInstance().stopCircleLight(0);
                }
            }
        };
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void postDelayed(Runnable runnable, int delayTime) {
        handler.postDelayed(runnable, delayTime);
    }

}
