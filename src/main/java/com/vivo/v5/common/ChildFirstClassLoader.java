/*
 * Class loader over a dex path that looks a class up in its own dex before asking its parent, so a
 * class present in both resolves to the dex copy.
 */
package com.vivo.v5.common;

import dalvik.system.DexClassLoader;

public final class ChildFirstClassLoader extends DexClassLoader {

    public ChildFirstClassLoader(String dexPath, String optimizedDirectory,
            String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    private Class<?> findLoadedOrClass(String name) {
        Class<?> clazz = findLoadedClass(name);
        if (clazz == null) {
            try {
                clazz = findClass(name);
            } catch (Exception e) {
                // not in this dex; the caller falls back to the parent
            }
        }
        return clazz;
    }

    @Override
    protected final Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        Class<?> clazz = findLoadedOrClass(className);
        // The normal parent-first lookup runs only when neither the loaded-class cache nor this
        // dex has the class, and it may throw ClassNotFoundException.
        return clazz != null ? clazz : super.loadClass(className, resolve);
    }
}
