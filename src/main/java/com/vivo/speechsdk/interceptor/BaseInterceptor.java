/*
 * Fixes the chain payload to byte arrays and labels events for logs through
 * InterceptorEvent.describeEvent.
 */
package com.vivo.speechsdk.interceptor;

import com.vivo.speechsdk.b.interceptor.AbsInterceptor;

public abstract class BaseInterceptor extends AbsInterceptor<byte[]> {

    @Override
    protected String formatId(int event) {
        return InterceptorEvent.describeEvent(event);
    }
}
