package com.vivo.upgradelibrary.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background-priority threads named "upgrade-pool-N".
 */
final class PoolThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        return new ThreadPool.PriorityThread(runnable, "upgrade-pool-" + count.getAndIncrement());
    }
}
