package com.vivo.upgradelibrary.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步查询
 */
public abstract class ContentProviderAppStoreCommand<T> {

    public static final String TAG = "ContentProviderAppStoreCommand";

    /**
     * Results are posted to the looper of the thread that first loads this class.
     */
    static final Handler mainHandler = new Handler(Looper.myLooper());


    public final void execute() {
        ThreadPool.getExecutor().execute(new CommandRunnable(this));
    }

    protected abstract T computeResult();

    protected void onResult(T t) {/*返回结果*/}
}
