package com.vivo.vipc.databus.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Timeout watch of an asynchronous bus request: started with a callback, it reports onTimeout
 * unless cancelled within the timeout (0 means no timeout).
 */
class AsyncCall {
    interface AsyncCallback {
        void onTimeout();

        void onError(Exception e);
    }

    private static Handler sHandler;
    private long timeout;
    private Runnable pending;

    private static synchronized Handler handler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("vipc-timeout");
            thread.start();
            Looper looper = thread.getLooper();
            sHandler = new Handler(looper);
        }
        return sHandler;
    }

    void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    synchronized void start(final AsyncCallback callback) {
        if (timeout <= 0) {
            return;
        }
        pending = () -> {
            synchronized (AsyncCall.this) {
                if (pending == null) {
                    return;
                }
                pending = null;
            }
            try {
                callback.onTimeout();
            } catch (Exception e) {
                callback.onError(e);
            }
        };
        handler().postDelayed(pending, timeout);
    }

    synchronized void cancel() {
        if (pending != null) {
            handler().removeCallbacks(pending);
            pending = null;
        }
    }
}
