/*
 * Runs a list of interceptors in sequence. The caller builds a root chain, adds AbsInterceptors,
 * and calls start or proceed. Each proceed gives the interceptor at index a chain one step further
 * on, so that interceptor decides whether and when to continue, possibly later and from another
 * thread. The listener's onStart fires when a chain at index 0 proceeds, and onEnd fires when a
 * chain past the last interceptor proceeds. An interceptor that never calls proceed ends the run
 * without onEnd.
 */
package com.vivo.speechsdk.b.interceptor;

import android.os.Bundle;
import android.os.Handler;

import com.vivo.speechsdk.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each proceed makes a fresh chain for index + 1 that shares the same interceptor list and listener.
 * Only the chain the caller built holds the extras.
 */
public class RealInterceptorChain<T> implements Interceptor.Chain<T> {

    private static final String TAG = "RealInterceptorChain";
    private final int index;
    private final List<Interceptor<T>> interceptors;
    private final Handler handler;
    private final Bundle extras;
    private InterceptorListener listener;

    public RealInterceptorChain(Handler handler, Bundle extras) {
        this(new ArrayList<>(), handler, extras, 0);
    }

    /**
     * Takes the handler and extras from this chain, so interceptors should be added to the root
     * chain; later chains carry no extras.
     */
    public void addInterceptor(AbsInterceptor<T> interceptor) {
        interceptor.setHandler(handler);
        interceptor.setExtras(extras);
        interceptors.add(interceptor);
    }

    public RealInterceptorChain(List<Interceptor<T>> interceptors, int index) {
        this(interceptors, null, null, index);
    }

    public RealInterceptorChain(List<Interceptor<T>> interceptors, Handler handler, Bundle extras, int index) {
        this.handler = handler;
        this.extras = extras;
        this.index = index;
        this.interceptors = interceptors;
    }

    public List<Interceptor<T>> getInterceptors() {
        return interceptors;
    }

    public void setListener(InterceptorListener listener) {
        this.listener = listener;
    }

    @Override
    public void proceed(int uuid, T input, int arg1, int arg2) {

        // With two interceptors, chains at index 0 and 1 call them and the chain at index 2
        // reports onEnd. An empty list reports onEnd straight away, with no onStart.
        if (index >= interceptors.size()) {
            LogUtil.v(TAG, "fireProcess last interceptor");
            if (null != listener) {
                listener.onEnd(uuid);
            }
            return;
        } else if (index == 0) {
            if (null != listener) {
                listener.onStart(uuid);
            }
        }

        // The next chain carries the handler and listener but no extras.
        RealInterceptorChain<T> nextInterceptorChain = new RealInterceptorChain<>(interceptors, handler, null, index + 1);
        nextInterceptorChain.setListener(listener);
        Interceptor<T> interceptor = interceptors.get(index);

        interceptor.intercept(nextInterceptorChain, uuid, input, arg1, arg2);

    }

    /**
     * The first interceptor receives a null input and zero arguments.
     */
    public void start(int uuid) {
        proceed(uuid, null, 0, 0);
    }

}
