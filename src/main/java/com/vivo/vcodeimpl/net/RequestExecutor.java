package com.vivo.vcodeimpl.net;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the SDK's HTTP requests, at most three at a time and 64 waiting. A request that finds the
 * queue full is turned away through its callback's onRedirect, so its caller keeps the data and
 * tries later.
 */
public final class RequestExecutor {
    private static final AtomicInteger COUNT = new AtomicInteger(1);
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(64), r -> new Thread(r, "VCodeRequest-" + COUNT.getAndIncrement()));

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    public interface RequestCallback {
        void onRedirect();
    }

    private RequestExecutor() {
    }

    public static void submit(Runnable request, RequestCallback callback) {
        try {
            EXECUTOR.execute(request);
        } catch (RejectedExecutionException e) {
            if (callback != null) {
                callback.onRedirect();
            }
        }
    }
}
