package com.vivo.upgradelibrary.common.upgrademode.download;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs a piece of work after a wait, off the main thread. While the work runs, a new trigger is
 * turned away (WaitTaskRejectionHandler) rather than queued.
 */
final class SupportWaitTask {
    private final Runnable work;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;
    private Runnable pending;

    SupportWaitTask(Runnable work) {
        this.work = work;
        this.executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new WaitTaskRejectionHandler(this));
    }

    /**
     * Runs the work after delayMillis; a wait already pending is replaced.
     */
    void waitFor(long delayMillis) {
        cancel();
        pending = new SupportWaitTaskTrigger(this);
        handler.postDelayed(pending, delayMillis);
    }

    /**
     * Runs the work again after delayMillis, keeping a wait already pending.
     */
    void retry(long delayMillis) {
        handler.postDelayed(new SupportWaitTaskRetryTrigger(this), delayMillis);
    }

    void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    static void triggerWait(SupportWaitTask task) {
        task.pending = null;
        task.executor.execute(task.work);
    }
}
