/*
 * Resolves short class names against a fixed package prefix and class loader through
 * ReflectUtil.forName.
 */
package com.vivo.v5.common.reflect;

/**
 * a class for reflect on special package.
 */
public final class PackageReflector {
    
    private String prefix;
    private ClassLoader loader;
    
    public PackageReflector(String prefix, ClassLoader loader) {
        this.loader = loader;
        // A trailing dot is added if absent, so "a.b" with "C" loads "a.b.C".
        this.prefix = prefix.endsWith(".") ? prefix : prefix + ".";
    }
    
    public final ReflectUtil forName(String name) {
        return ReflectUtil.forName(prefix + name, loader);
    }
}
