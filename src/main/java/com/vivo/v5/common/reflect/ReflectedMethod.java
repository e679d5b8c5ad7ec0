/*
 * Holds one public constructor of a class, found by resolve through Class.getConstructor, and
 * creates instances with it. A missing constructor, a null class or a disabled flag makes
 * newInstance return null with a warning.
 */
package com.vivo.v5.common.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import vivo.util.VLog;

public final class ReflectedMethod {

    private Constructor constructor;

    private Class clazz;

    boolean enabled = true;

    ReflectedMethod(Class clazz) {
        this.clazz = clazz;
    }

    public final ReflectedMethod resolve(Class... parameterTypes) {
        if (clazz == null) {
            VLog.w("ReflectConstructor", "no constructor for null class");
            return this;
        }

        try {
            constructor = clazz.getConstructor(parameterTypes);
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // On NoSuchMethodException the constructor stays null, so newInstance later reports it
            // as invalid.
            e.printStackTrace();
        }

        return this;
    }

    public final <T> T newInstance(Object... initArgs) {
        if (!enabled) {
            VLog.w("ReflectConstructor", "user disabled it! ");
            return null;
        }

        boolean valid = (clazz != null && constructor != null);
        if (!valid) {
            VLog.w("ReflectConstructor", "isn't a validate constructor! ");
            return null;
        }

        T t = null;

        // Instantiation, access and target exceptions are printed and give null.
        // IllegalArgumentException for mismatched arguments is not caught and propagates.
        try {
            t = (T) constructor.newInstance(initArgs);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return t;
    }

}
