package com.vivo.v5.webkit;

import java.lang.reflect.Method;

import vivo.util.VLog;

/**
 * Finds the core's adapter classes (package com.vivo.v5.adapters) in the class loader that
 * V5AdapterDispatcher.initAdapters was given. Lookups that fail give an AdapterMethod that is not
 * available; calling it does nothing and returns null.
 */
public final class AdapterLoader {
    private static final String TAG = "AdapterLoader";
    private static final String PACKAGE_PREFIX = "com.vivo.v5.";

    private static ClassLoader sClassLoader;

    private AdapterLoader() {
    }

    static void init(ClassLoader classLoader) {
        sClassLoader = classLoader;
    }

    public static Reflector getReflector() {
        return new Reflector(sClassLoader);
    }

    public static final class Reflector {
        private final ClassLoader loader;

        Reflector(ClassLoader loader) {
            this.loader = loader;
        }

        public AdapterClass loadClass(String name) {
            Class<?> clazz = null;
            if (loader != null) {
                try {
                    clazz = loader.loadClass(PACKAGE_PREFIX + name);
                } catch (ClassNotFoundException | LinkageError e) {
                    VLog.w(TAG, "adapter class not found: " + name);
                }
            }
            return new AdapterClass(clazz);
        }
    }

    public static final class AdapterClass {
        private final Class<?> clazz;

        AdapterClass(Class<?> clazz) {
            this.clazz = clazz;
        }

        public AdapterMethod getMethod(String name, Class<?>... parameterTypes) {
            Method method = null;
            if (clazz != null) {
                try {
                    method = clazz.getMethod(name, parameterTypes);
                } catch (NoSuchMethodException e) {
                    VLog.w(TAG, "adapter method not found: " + clazz.getName() + "#" + name);
                }
            }
            return new AdapterMethod(method);
        }
    }

    /**
     * A static method of an adapter class.
     */
    public static final class AdapterMethod {
        private final Method method;

        AdapterMethod(Method method) {
            this.method = method;
        }

        public boolean isAvailable() {
            return method != null;
        }

        public Object invoke(Object... args) {
            if (method == null) {
                return null;
            }
            try {
                return method.invoke(null, args);
            } catch (Exception e) {
                VLog.w(TAG, "invoke " + method.getName() + " failed: " + e);
                return null;
            }
        }
    }
}
