/*
 * Base for one interceptor step: intercept stores the next chain and calls onProcess, and the
 * subclass moves the run forward through dispatch or continueChain. It posts state messages to the
 * Handler. RealInterceptorChain.addInterceptor injects the handler and extras, so sendMessage
 * works only after the interceptor has been added that way.
 */
package com.vivo.speechsdk.b.interceptor;

import android.os.Bundle;
import android.os.Handler;

public abstract class AbsInterceptor<T> implements Interceptor<T> {
    private static final String TAG = "AbsInterceptor";
    private Handler handler;
    /**
     * Replaced on every intercept call, so continueChain always targets the chain of the most
     * recent invocation.
     */
    private Chain<T> chain;
    protected Bundle extras;

    void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected String formatId(int uuid) {
        return uuid + "";
    }

    /**
     * Valid only after intercept has run; before that, chain is null.
     */
    public void continueChain(int uuid, T input, int arg1, int arg2) {
        chain.proceed(uuid, input, arg1, arg2);
    }

    void setExtras(Bundle bundle) {
        extras = bundle;
    }

    /**
     * 发送空消息
     */
    protected void dispatchStart(int state) {
        sendWithArg(state, 0);
    }

    @Override
    public void intercept(Chain<T> chain, int code, T input, int arg1, int arg2) {
        this.chain = chain;
        onProcess(code, input, arg1, arg2);
    }

    public abstract void onProcess(int code, T input, int arg1, int arg2);

    /**
     * The code is passed on as the uuid of the next step, with both arguments 0.
     */
    public void dispatch(int code, T output) {
        continueChain(code, output, 0, 0);
    }

    /**
     * The message gets arg2 0 and no object.
     */
    protected void sendWithArg(final int what, final int arg) {
        sendWithArgs(what, arg, 0);
    }

    protected void sendWithArgs(final int what, final int arg1, final int arg2) {
        sendMessage(what, arg1, arg2, null);
    }

    /**
     * 通过Handler发送消息
     *
     * @param what 消息编号
     * @param arg1 参数1
     * @param arg2 参数2
     * @param obj  参数obj
     */
    protected void sendMessage(final int what, final int arg1, final int arg2, final Object obj) {
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    public AbsInterceptor() {
    }

}
