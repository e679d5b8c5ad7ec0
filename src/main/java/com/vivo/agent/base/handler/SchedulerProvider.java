/*
 * Owns two process-wide NamedThreadPools, one for normal work and one for IO, and exposes them
 * through execute helpers and lazily built RxJava Schedulers. Work given to those Schedulers goes
 * through the same execute path, so the inline-run and retry rules apply to it too.
 */
package com.vivo.agent.base.handler;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SchedulerProvider {

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    private static volatile Scheduler normalScheduler;
    /**
     * On 8 cores this gives 8 threads and 8 queue slots, so a 17th task in flight at once is
     * rejected and retried.
     */
    private static final NamedThreadPool normalPool = new NamedThreadPool("NormalTask", cpuCount, cpuCount);
    private static volatile Scheduler ioScheduler;
    /**
     * Same thread count with twice the queue: 8 threads and 16 queue slots on 8 cores.
     */
    private static final NamedThreadPool ioPool = new NamedThreadPool("IOTask", cpuCount, cpuCount * 2);

    public static NamedThreadPool getNormalPool() {
        return normalPool;
    }

    public static void executeNormal(Runnable r) {
        if (r != null) {
            normalPool.execute(r);
        }
    }

    public static void executeNormalDelayed(Runnable r, long delay, TimeUnit unit) {
        if (r != null) {
            // A zero or negative delay skips the scheduler and submits at once; null runnables are
            // ignored.
            if (delay > 0) {
                normalPool.executeDelayed(r, delay, unit);
            } else {
                normalPool.execute(r);
            }
        }
    }

    public static void executeIo(Runnable r) {
        if (r != null) {
            ioPool.execute(r);
        }
    }

    public static void executeIoDelayed(Runnable r, long delay, TimeUnit unit) {
        if (r != null) {
            if (delay > 0) {
                ioPool.executeDelayed(r, delay, unit);
            } else {
                ioPool.execute(r);
            }
        }
    }

    public static Scheduler getNormalScheduler() {
        if (normalScheduler == null) {
            // Locks on TaskExecutor.class, the same monitor that TaskExecutor.getInstance uses.
            synchronized (TaskExecutor.class) {
                if (normalScheduler == null) {
                    normalScheduler = Schedulers.from(normalPool);
                }
            }
        }
        return normalScheduler;
    }

    public static Scheduler io() {
        return getIoScheduler();
    }

    public static Scheduler getIoScheduler() {
        if (ioScheduler == null) {
            synchronized (TaskExecutor.class) {
                if (ioScheduler == null) {
                    ioScheduler = Schedulers.from(ioPool);
                }
            }
        }
        return ioScheduler;
    }
}
