/*
 * Wraps one class, loaded by name or given directly, and hands out cached reflective handles:
 * ProxyCallContext for methods and ReflectedMethod for public constructors. Each instance keeps
 * its own caches, so repeated lookups on it with the same name and parameter types return the same
 * shared handle object. A missing class yields an instance whose isValid is false. Its getMethod
 * then gives an invalid context and its getConstructor gives null.
 */
package com.vivo.v5.common.reflect;

import java.util.concurrent.ConcurrentHashMap;

import vivo.util.VLog;

public class ReflectUtil {

    private ConcurrentHashMap<String, ProxyCallContext> methodCache;
    private ConcurrentHashMap<String, ReflectedMethod> constructorCache;

    private Class clazz;

    /**
     * Copied into every handle this instance creates; nothing here changes it, so handles start
     * enabled.
     */
    private boolean enabled = true;

    private ReflectUtil(Class clazz) {
        this.clazz = clazz;
        methodCache = new ConcurrentHashMap<String, ProxyCallContext>();
        constructorCache = new ConcurrentHashMap<String, ReflectedMethod>();
    }

    public static ReflectUtil forClass(Class clazz) {
        if (clazz == null) {
            VLog.w("ReflectClass", "clazz should not be null!");
        }

        return new ReflectUtil(clazz);
    }

    public static ReflectUtil forName(String className, ClassLoader classLoader) {

        if (classLoader == null) {
            // With no loader given, the loader of ReflectUtil itself is used.
            classLoader = ReflectUtil.class.getClassLoader();
        }

        Class clazz = null;

        try {
            clazz = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return forClass(clazz);
    }

    public final boolean isValid() {
        return clazz != null;
    }

    public final ReflectedMethod getConstructor(Class... parameterTypes) {

        if (!isValid()) {
            return null;
        }

        ReflectedMethod ret = null;

        // The key uses the wrapped class's simple name in place of a method name.
        String key = cacheKey(clazz.getSimpleName(), parameterTypes);

        if (key != null) {
            ret = constructorCache.get(key);
        }

        if (ret == null) {
            if (clazz == null) {
                VLog.w("ReflectConstructor", "clazz should not be null!");
            }
            ret = new ReflectedMethod(clazz).resolve(parameterTypes);
            ret.enabled = this.enabled;
            if (key != null && ret != null) {
                constructorCache.put(key, ret);
            }
        }

        return ret;
    }

    public final ProxyCallContext getMethod(String name) {
        return getMethod(name, new Class[]{});
    }

    public final ProxyCallContext getMethod(String name, Class... parameterTypes) {

        if (!isValid()) {
            // A fresh context with no class is not cached; its invoke calls log a warning and
            // return null.
            return new ProxyCallContext(null);
        }

        ProxyCallContext ret = null;

        String key = cacheKey(name, parameterTypes);

        if (key != null) {
            ret = methodCache.get(key);
        }

        if (ret == null) {
            ret = ProxyCallContext.forClass(clazz).findMethod(name, parameterTypes);
            ret.enabled = this.enabled;

            if (key != null && ret != null) {
                methodCache.put(key, ret);
            }
        }

        return ret;
    }

    /**
     * Builds the name followed by each parameter type's hashCode in decimal, or "none-param" when
     * there are none, so getMethod("run") keys as "runnone-param".
     */
    private static String cacheKey(String methodName, Class... parameterTypes) {
        StringBuilder key = new StringBuilder();
        key.append(methodName);

        if (parameterTypes != null && parameterTypes.length > 0) {
            for (Class parameterType : parameterTypes) {
                key.append(parameterType.hashCode());
            }
        } else {
            key.append("none-param");
        }

        return key.toString();
    }

}
