/*
 * Lazily created singleton that posts Runnables to a Handler on the main looper. When called off
 * the main thread, it attaches a short caller-frame summary to the message's obj. On the main
 * thread, or when building the summary fails, it posts the Runnable directly.
 */
package com.vivo.agent.floatwindow.view.asyncinflate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.agent.util.LogUtils2;

public class ThreadPoster {
    private static volatile ThreadPoster instance;

    private Handler mainHandler;

    /**
     * Double-checked locking over the volatile instance field.
     */
    public static ThreadPoster getInstance() {
        if (instance == null) {
            synchronized (ThreadPoster.class) {
                if (instance == null) {
                    instance = new ThreadPoster();
                }
            }
        }
        return instance;
    }

    private ThreadPoster() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void postDelayed(Runnable command, long delay) {
        String stackTrace = getCallerTrace();
        if (TextUtils.isEmpty(stackTrace)) {
            mainHandler.postDelayed(command, delay);
            return;
        }

        // Message.obtain with the Runnable as callback makes the handler run the command; obj only
        // carries the trace string.
        Message message = Message.obtain(mainHandler, command);
        message.obj = stackTrace;
        message.getTarget().sendMessageDelayed(message, delay);
    }

    /**
     * @return 调用栈信息
     */
    private String getCallerTrace() {
        // No trace is built on the main thread, so those posts take the plain path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        String stackTrace = null;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Needs more than four frames; only indices 4 and 5 are read, giving entries like
        // "A.java#run:42&B.java#call:7".
        if (elements != null && elements.length > 4) {
            try {
                long time = SystemClock.elapsedRealtime();
                int size = Math.min(6, elements.length);
                StringBuffer sb = new StringBuffer();
                for (int i = 4; i < size; i++) {
                    StackTraceElement e = elements[i];
                    if (e == null) {
                        continue;
                    }
                    sb.append(e.getFileName()).append("#").append(e.getMethodName()).append(":")
                            .append(e.getLineNumber()).append("&");
                }
                if (sb.length() > 0) {
                    // Removes the trailing "&" left by the last entry.
                    sb.deleteCharAt(sb.length() - 1);
                }
                stackTrace = sb.toString();
                time = SystemClock.elapsedRealtime() - time;
                LogUtils2.debug("WorkerThread", "cost time " + (time) + "; result = " + stackTrace);
            } catch (Throwable e) {
                // Any failure yields null, so the caller falls back to a plain post.
                stackTrace = null;
            }
        } else {
            // Four or fewer frames: logs an error and returns null.
            LogUtils2.error("WorkerThread", "getStackTrace length error");
        }
        return stackTrace;
    }
}
