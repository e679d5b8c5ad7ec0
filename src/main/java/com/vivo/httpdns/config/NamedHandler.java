/*
 * Base Handler that times each message: handleMessage restarts a NamedValue stopwatch, passes what
 * and obj to the subclass's process, then logs the result, thread name and elapsed milliseconds
 * under getHandlerName.
 */
package com.vivo.httpdns.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.httpdns.log.HttpDnsLogger;

public abstract class NamedHandler<T> extends Handler {
    private static final String TAG = "NamedHandler";
    private NamedValue timer = new NamedValue();

    public NamedHandler(){}

    public NamedHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        timer.reset();
        // The cast to T is unchecked, so an obj of the wrong type surfaces only where the subclass
        // uses it.
        boolean result = process(msg.what, (T) msg.obj);
        long startRun = timer.finish(msg.what, getHandlerName(), isTimingEnabled());
        String currThreadName = Thread.currentThread().getName();
        if(HttpDnsLogger.LOG_ENABLED){
            HttpDnsLogger.debug(TAG, "[" + getHandlerName() + "]"
                    + "-what: " + msg.what
                    + ", result: " + result
                    + ", thread name: " + currThreadName
                    + " running use time: " + startRun + " ms");
        }
    }

    /**
     * 是否统计运行时间
     */
    protected boolean isTimingEnabled(){
        return true;
    }

    protected abstract boolean process(int what, T data);

    protected abstract String getHandlerName();
}
