package com.vivo.speechsdk.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's shared cached thread pool: a thread per task, idle threads end after 60 s.
 */
public class DefaultThreadCachePool {

    private static final DefaultThreadCachePool INSTANCE = new DefaultThreadCachePool();

    private final ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            new DefaultThreadFactory("speechsdk-pool-", true));

    public static DefaultThreadCachePool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
