package com.vivo.vcodeimpl.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named worker threads of the SDK, each a HandlerThread with one Handler. A thread is made once by
 * ensureThread; its token tags the runnables posted with postDelayedRunnable, so they can be
 * removed together. Calls for a thread that was never made do nothing (or give null).
 */
public final class ThreadScheduler {
    private final Map<String, Worker> workers = new ConcurrentHashMap<>();

    private static class Worker {
        final HandlerThread thread;
        final Handler handler;
        final Integer token;

        Worker(String name, int token, Handler.Callback callback) {
            this.thread = new HandlerThread(name);
            this.thread.start();
            this.handler = new Handler(thread.getLooper(), callback);
            this.token = token;
        }
    }

    private ThreadScheduler() {
    }

    private static class Holder {
        private static final ThreadScheduler INSTANCE = new ThreadScheduler();
    }

    public static ThreadScheduler getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void ensureThread(String name, int token, Handler.Callback callback) {
        if (!workers.containsKey(name)) {
            workers.put(name, new Worker(name, token, callback));
        }
    }

    private Handler handler(String name) {
        Worker w = workers.get(name);
        return w == null ? null : w.handler;
    }

    public void postDelayedRunnable(String name, Runnable runnable, long delayMillis) {
        Worker w = workers.get(name);
        if (w != null && runnable != null) {
            w.handler.postAtTime(runnable, w.token, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
        }
    }

    public void postCommonRunnable(String name, Runnable runnable) {
        Handler h = handler(name);
        if (h != null && runnable != null) {
            h.post(runnable);
        }
    }

    public void removeRunnable(String name, Runnable runnable) {
        Handler h = handler(name);
        if (h != null && runnable != null) {
            h.removeCallbacks(runnable);
        }
    }

    /**
     * With what null, removes every runnable and message posted with the thread's token; else only
     * the messages with that what.
     */
    public void removeMessagesByToken(String name, int token, Integer what) {
        Worker w = workers.get(name);
        if (w == null || w.token != token) {
            return;
        }
        if (what == null) {
            w.handler.removeCallbacksAndMessages(w.token);
        } else {
            w.handler.removeMessages(what);
        }
    }

    public Message obtainCommonMessage(String name) {
        Handler h = handler(name);
        return h == null ? null : h.obtainMessage();
    }

    public Message obtainMessageWhat(String name, int what) {
        Handler h = handler(name);
        return h == null ? null : h.obtainMessage(what);
    }

    public boolean hasCommonMessage(String name, int what) {
        Handler h = handler(name);
        return h != null && h.hasMessages(what);
    }

    public void postCommonMessage(String name, int what, long delayMillis) {
        Handler h = handler(name);
        if (h != null) {
            h.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    /** Sends the message on the named thread; a message obtained elsewhere is re-targeted. */
    public void postCommonMessageObject(String name, Message message, long delayMillis) {
        Handler h = handler(name);
        if (h != null && message != null) {
            if (message.getTarget() != h) {
                Message copy = h.obtainMessage();
                copy.copyFrom(message);
                message = copy;
            }
            h.sendMessageDelayed(message, delayMillis);
        }
    }

    public void removeCommonMessages(String name, int what) {
        Handler h = handler(name);
        if (h != null) {
            h.removeMessages(what);
        }
    }
}
