package com.vivo.v5.webkit;

import com.vivo.v5.system.SystemAdapters;

/**
 * Routes the numbered adapter calls of the webkit classes. With the V5 core loaded, a call goes to
 * the core's adapters.AdapterDispatcher.invoke(int, Object[]); without it, the system adapters
 * (android.webkit) answer it.
 */
final class V5AdapterDispatcher {
    private static AdapterLoader.AdapterMethod sCoreInvoke;

    private V5AdapterDispatcher() {
    }

    static synchronized void initAdapters(ClassLoader classLoader) {
        AdapterLoader.init(classLoader);
        sCoreInvoke = AdapterLoader.getReflector().loadClass("adapters.AdapterDispatcher")
                .getMethod("invoke", int.class, Object[].class);
    }

    static Object invokeAdapter(int id, Object... args) {
        AdapterLoader.AdapterMethod coreInvoke = sCoreInvoke;
        if (V5Loader.useV5() && coreInvoke != null && coreInvoke.isAvailable()) {
            return coreInvoke.invoke(id, args);
        }
        return SystemAdapters.invoke(id, args);
    }
}
