package com.vivo.vcode;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches the SDK implementation (com.vivo.vcodeimpl) by name, so the public API works whether
 * the implementation is in the app or not. A call to a missing implementation is logged and
 * dropped; an exception of the implementation is logged too, so it never reaches the host.
 */
final class ImplBridge {
    static final String TRACKER_IMPL = "com.vivo.vcodeimpl.TrackerImpl";
    static final String CONFIG_IMPL = "com.vivo.vcodeimpl.TrackerConfigImpl";
    private static final String TAG = "VCode/ImplBridge";

    private ImplBridge() {
    }

    /** Calls a method of the class's singleton (getInstance()), or a static one when it has none. */
    static Object call(String className, String method, Class<?>[] types, Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            Method m = clazz.getMethod(method, types);
            Object target = null;
            if (!java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                target = clazz.getMethod("getInstance").invoke(null);
                if (target == null) {
                    return null;
                }
            }
            return m.invoke(target, args);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.w(TAG, "no implementation for " + method);
        } catch (InvocationTargetException e) {
            Log.e(TAG, method + " failed", e.getCause());
        } catch (Exception e) {
            Log.e(TAG, method + " failed", e);
        }
        return null;
    }
}
