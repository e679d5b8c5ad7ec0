/*
 * Builds the dispatcher's thread pool with no core threads, an unbounded maximum and a
 * SynchronousQueue, so each submitted task either takes an idle thread or starts a new one and is
 * never queued. Idle threads end after 60 seconds. Threads are non-daemon and all start with the
 * same name, which NamedRunnable replaces while a task runs.
 */
package com.vivo.httpdns.dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ExecutorFactory {
    /**
     * 构造一个默认的线程池
     */
    public static synchronized ExecutorService newExecutor() {
        return new ThreadPoolExecutor(
                0,                                          //corePoolSize
                Integer.MAX_VALUE,                          //maximumPoolSize最大线程数
                60, TimeUnit.SECONDS,                       //keepAliveTime最大空闲线程存活时间
                new SynchronousQueue<Runnable>(),           //workQueue阻塞队列用于存放待处理的任务
                threadFactory("HttpDns Dispatcher", false)); //threadFactory线程工厂方法
    }

    /**
     * 线程工厂方法
     * @param name 线程名称
     * @param daemon 是否可用作daemon守护线程
     */
    static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }
}
