/*
 * Returns a placeholder value for a type: -1 for the numeric types, false for boolean and "" for
 * String. For an interface it returns a dynamic proxy backed by ExtensionInvocationHandler.
 * Proxies are cached in the same map, so later calls for that interface return the same instance.
 */
package com.vivo.v5.common.reflect;

import com.vivo.v5.common.bridge.ExtensionInvocationHandler;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectFactory {

    private static ConcurrentHashMap<Class, Object> defaults = new ConcurrentHashMap<>();

    static {
        defaults.put(int.class, -1);
        defaults.put(Integer.class, -1);

        defaults.put(float.class, -1f);
        defaults.put(Float.class, -1f);

        defaults.put(long.class, -1l);
        defaults.put(Long.class, -1l);

        defaults.put(double.class, -1d);
        defaults.put(Double.class, -1d);

        defaults.put(boolean.class, false);
        defaults.put(Boolean.class, false);

        defaults.put(String.class, "");
    }

    private ReflectFactory() {}

    public static <T> T create(Class<T> clazz) {

        T t = null;

        if (clazz == null) {
            return t;
        }

        Object obj = defaults.get(clazz);

        if (obj != null) {
            t = (T) obj;
            return t;
        }

        // Null is returned for a null type and for any class that is neither a listed type nor an
        // interface.
        if (clazz.isInterface()) {
            t = (T) Proxy.newProxyInstance(
                    ReflectFactory.class.getClassLoader(),
                    new Class[]{clazz},
                    new ExtensionInvocationHandler());

            if (t != null && clazz != null) {
                defaults.put(clazz, t);
            }
        }

        return t;
    }
}
