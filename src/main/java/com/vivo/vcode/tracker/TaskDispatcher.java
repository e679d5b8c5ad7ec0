/*
 * Runs submitted tasks one at a time, in order, on a single background thread at maximum priority,
 * through a lazily created singleton. stop and start only flip a flag that decides whether new
 * tasks are accepted. The executor itself is never shut down, so tasks already queued still run
 * after stop.
 */
package com.vivo.vcode.tracker;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodeimpl.log.DebugLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskDispatcher {

    private static final String TAG = RuleUtil.genTag(TaskDispatcher.class);
    private static ExecutorService sExecutor;
    /**
     * Volatile, so a stop or start made on one thread is seen at once by threads that call execute
     * or submit.
     */
    private static volatile boolean sRunning = true;

    private TaskDispatcher() {
        sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            // The count starts at 1, so the first thread is "TrackerCore-1"; a new number is used
            // only if the executor has to replace a thread that died.
            private final AtomicInteger mThreadNumber = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, StringUtil.concat(
                        "TrackerCore", "-", mThreadNumber.getAndIncrement()));
                if (thread.getPriority() != Thread.MAX_PRIORITY) {
                    thread.setPriority(Thread.MAX_PRIORITY);
                }
                return thread;
            }
        });
    }

    private static class SingletonHolder {
        private static final TaskDispatcher INSTANCE = new TaskDispatcher();
    }

    public static TaskDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void execute(Runnable runnable) {
        if (!sRunning) {
            DebugLog.logDebug(TAG, "thread had stop");
            return;
        }

        sExecutor.execute(runnable);
    }

    /**
     * While stopped this returns null rather than a Future, so callers must check for null before
     * calling get.
     */
    public <V> Future<V> submit(Callable<V> callable) {
        if (!sRunning) {
            DebugLog.logDebug(TAG, "thread had stop");
            return null;
        }

        return sExecutor.submit(callable);
    }

    public void stop() {
        sRunning = false;
    }

    public void start() {
        sRunning = true;
    }
}
