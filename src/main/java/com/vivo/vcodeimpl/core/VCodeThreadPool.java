package com.vivo.vcodeimpl.core;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pool for the SDK's short background work: config fetches, network changes, crash handling.
 */
public final class VCodeThreadPool {
    private final ThreadPoolExecutor executor;

    private VCodeThreadPool() {
        final AtomicInteger count = new AtomicInteger(1);
        executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                r -> new Thread(r, "VCodePool-" + count.getAndIncrement()));
        executor.allowCoreThreadTimeOut(true);
    }

    private static class Holder {
        private static final VCodeThreadPool INSTANCE = new VCodeThreadPool();
    }

    public static VCodeThreadPool getInstance() {
        return Holder.INSTANCE;
    }

    public Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }
}
