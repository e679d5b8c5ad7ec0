/*
 * One process-wide executor, built once in the static initializer and sized from the CPU count. It
 * uses a bounded queue and an idle timeout, so even core threads exit when they go unused.
 */
package com.vivo.upgradelibrary.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 *
 */
public class ThreadPool {
    private static final int cpuCount;
    private static final int maxPoolSize;
    private static final int corePoolSize;
    private static int keepAliveSeconds;

    private static final ThreadFactory threadFactory;
    private static final BlockingQueue<Runnable> workQueue;
    private static final ThreadPoolExecutor executor;

    static {
        cpuCount = Runtime.getRuntime().availableProcessors();
        maxPoolSize = cpuCount * 2 + 1;
        // Example: 8 CPUs give core 4 and max 17; 1 CPU gives core 2 and max 3.
        corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
        keepAliveSeconds = 30;
        threadFactory = new PoolThreadFactory();
        // Threads beyond core start only once these 64 slots are full; when max threads are also
        // busy, DiscardPolicy drops new tasks without an exception. Core threads also end after 30
        // idle seconds.
        workQueue = new LinkedBlockingQueue<Runnable>(64);
        //corePoolSize, maxPoolSize, keepAliveSeconds, unit, workQueue, threadFactory
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds,
                TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.DiscardPolicy());

        //是否允许核心线程终止
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 获取线程池
     */
    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }

    static final class PriorityThread extends Thread {
        public PriorityThread(final Runnable runnable, final String name) {
            super(runnable, name);
        }

        @Override
        public final void run() {
            // The priority is set here rather than in the constructor because setThreadPriority
            // affects the calling thread, which is this thread only once run starts.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }
}
