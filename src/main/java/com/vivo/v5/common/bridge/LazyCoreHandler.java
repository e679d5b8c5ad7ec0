/*
 * Handler whose core is created on first use through createCore, but only once V5 is in use. Until
 * then, calls fall through to the base handler's null-core defaults, and creation is retried on
 * each call.
 */
package com.vivo.v5.common.bridge;

import com.vivo.v5.webkit.V5Loader;

import java.lang.reflect.Method;

public abstract class LazyCoreHandler extends ExtensionInvocationHandler {
    private boolean coreLoaded = false;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (!coreLoaded && core == null) {
            if (V5Loader.useV5()) {
                setCore(createCore());
                coreLoaded = true;
            }
        } else coreLoaded = true; //called setCore explicitly

        return super.invoke(proxy, method, args);
    }

    public abstract Object createCore();
}
