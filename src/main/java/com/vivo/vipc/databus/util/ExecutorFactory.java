/*
 * Lazily creates one process-wide holder of thread pools, using double-checked locking on a
 * volatile field. getExecutor hands out the elastic dispatcher pool, and getSerialExecutor hands
 * out a single-thread pool. All three pools are created together in the private constructor.
 */
package com.vivo.vipc.databus.util;

import com.vivo.vipc.databus.spi.ExecutorProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory implements ExecutorProvider {
    private static volatile ExecutorFactory instance;
    private ExecutorService dispatcherExecutor;
    private ExecutorService executor;
    private ExecutorService serialExecutor;

    private ExecutorFactory() {
        int cpu = cpuCount();
        // A SynchronousQueue holds no tasks, so each submission goes to an idle thread or starts a
        // new one, with no upper bound. The cpu+1 core threads are kept, e.g. 9 on 8 cores, and
        // extra threads exit after 60 idle seconds.
        dispatcherExecutor = new ThreadPoolExecutor(cpu + 1, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), createThreadFactory("Schedulers Dispatcher", false));
        // The core size is ten per processor, e.g. 80 on 8 cores, and extra threads exit after 30
        // idle seconds.
        executor = new ThreadPoolExecutor(cpu * 10, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), createThreadFactory("Schedulers", false));
        serialExecutor = Executors.newSingleThreadExecutor(createThreadFactory("Schedulers Serial", false));
    }

    private static ThreadFactory createThreadFactory(String threadName, boolean daemon) {
        return new ThreadFactory() {
            public Thread newThread(Runnable r) {
                // Every thread from one factory gets the same name, so threads are told apart in
                // logs only by pool.
                Thread result = new Thread(r, threadName);
                // Every pool here passes false, so all of their threads are non-daemon.
                result.setDaemon(daemon);
                return result;
            }
        };
    }

    public static ExecutorFactory getInstance() {
        // The fast path skips the lock; the volatile field makes a fully constructed instance
        // visible to other threads.
        if (instance != null) {
            return instance;
        }

        synchronized (ExecutorFactory.class) {
            if (instance != null) {
                return instance;
            }

            // The second check inside the lock stops two racing threads from each building a set
            // of pools.
            instance = new ExecutorFactory();
        }
        return instance;
    }

    private static int cpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    @Override
    public ExecutorService getExecutor() {
        return dispatcherExecutor;
    }

    @Override
    public ExecutorService getSerialExecutor() {
        // Returns a single-thread executor; tasks run one at a time in submission order.
        return serialExecutor;
    }

}
