package com.vivo.httpdns.chain;

/**
 * Result of an asynchronous host lookup.
 */
public interface ResultCallback<T> extends Callback2<T> {
}
