/*
 * Base for async queries: execute hands the command to the shared pool, computeResult runs on a
 * pool thread, and the outcome is posted to the main looper.
 */
package com.vivo.upgradelibrary.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步查询
 */
public abstract class ContentProviderAppStoreCommand<T> {

    public static final String TAG = "ContentProviderAppStoreCommand";

    /**
     * Results are posted to the main looper.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());


    public final void execute() {
        // The task is dropped without notice if all pool threads are busy and the 64-slot queue is
        // full.
        ThreadPool.getExecutor().execute(new CommandRunnable(this));
    }

    protected abstract T computeResult();

    protected void onResult(T t) {/*返回结果*/}
}
