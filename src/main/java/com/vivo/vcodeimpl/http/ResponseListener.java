/*
 * Receives the parsed result, or an error code with a message.
 */
package com.vivo.vcodeimpl.http;

public interface ResponseListener<T> {
    void onSuccess(T data);

    void onError(int code, String msg);

}
