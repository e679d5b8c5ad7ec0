package com.vivo.httpdns.chain;

/**
 * Result of an asynchronous call: its value, or a failure code and message.
 */
public interface Callback2<T> {
    void onSuccess(T t);

    void failed(int code, String msg);
}
