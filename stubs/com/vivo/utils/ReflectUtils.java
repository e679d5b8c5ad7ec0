// Stand-in for the vendor framework's com.vivo.utils.ReflectUtils (not served): looks up a public
// method by name and parameter types, and invokes it.
package com.vivo.utils;

import java.lang.reflect.Method;

public class ReflectUtils {
    public static Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Object invokeMethod(Object target, Method method, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
