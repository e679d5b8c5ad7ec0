/*
 * A lazily created, process-wide single instance offers three ways to run a Runnable. One
 * background thread runs tasks one at a time in submission order. A growable pool runs tasks in
 * parallel. A Handler runs them on the main thread. None of the executors is ever shut down, so
 * their threads live as long as the process.
 */
package com.vivo.vipc.internal.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 本类用于做异步操作，可以投递runnable到单线程(保证顺序)、线程池、主线程三种方式执行
 */

public class VipcDispatcher {

    /**
     * 只存在一个VipcDispatcher
     */
    private static VipcDispatcher instance = null;

    /**
     * With one worker, tasks passed to executeOnSingleThread never overlap and run in the order
     * they were submitted.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main Looper when the instance is first built, so posted work runs on the main
     * thread no matter which thread calls post.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The SynchronousQueue holds no tasks, so each execute either hands the task to an idle thread
     * or starts a new one. The thread count is effectively unbounded. Threads beyond the one core
     * thread end after 60 seconds idle.
     */
    private final ExecutorService threadPoolExecutor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    private VipcDispatcher() {}

    /**
     * The class lock makes creation happen only once, and every call takes that lock.
     */
    public synchronized static VipcDispatcher getInstance() {
        // 同步方法确保只创建一个VipcDispatcher
        if (instance == null) {
            instance = new VipcDispatcher();
        }
        return instance;
    }

    /**
     * 投递到主线程执行
     */
    public void post(Runnable r) {
        // The Runnable runs later through the main looper, even when post is called on the main
        // thread itself.
        mainHandler.post(r);
    }

    /**
     * 获取主线程的Handler对象
     */
    public Handler getHandler() {
        return mainHandler;
    }

    /**
     * 投递到单线程执行
     */
    public void executeOnSingleThread(Runnable r) {
        singleThreadExecutor.execute(r);
    }

    /**
     * 投递到线程池执行
     */
    public void executeOnPool(Runnable r) {
        threadPoolExecutor.execute(r);
    }
}
