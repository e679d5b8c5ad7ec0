/*
 * Single-method callback through which a result of type T is delivered.
 */
package com.vivo.v5.webkit;

public interface ValueCallback<T> {

    public void onReceiveValue(T value);
}
