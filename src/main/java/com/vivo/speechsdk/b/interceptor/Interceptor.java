/*
 * A step that receives the next chain together with a uuid, an input and two int arguments.
 */
package com.vivo.speechsdk.b.interceptor;

public interface Interceptor<T> {
    interface Chain<T> {

        void proceed(int uuid, T input, int arg1, int arg2);

    }

    void intercept(Chain<T> chain, int uuid, T input, int arg1, int arg2);

}
