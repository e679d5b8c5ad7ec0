/*
 * Told the uuid of a chain run when it starts and when it passes the last interceptor.
 */
package com.vivo.speechsdk.b.interceptor;

public interface InterceptorListener {

    void onStart(int state);

    void onEnd(int state);
}
