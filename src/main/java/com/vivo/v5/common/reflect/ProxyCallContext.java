/*
 * Holds one method found by reflection on a class and invokes it on a receiver or statically.
 * findMethod looks the method up through declared methods up the superclass chain and stores it in
 * this instance. isValid and the enabled flag gate every invoke; if either fails, the call returns
 * null with a warning. Unchecked exceptions from the target are rethrown as they are, and other
 * failures are wrapped in RuntimeException.
 */
package com.vivo.v5.common.reflect;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import vivo.util.VLog;

public final class ProxyCallContext {

    private Method method;
    private String name;
    private String className;
    private Class  clazz;

    /**
     * Package-private so that ReflectUtil can copy its own flag in. When false, both invoke forms
     * return null without calling the method.
     */
    boolean enabled = true;

    protected ProxyCallContext(Class clazz) {
        this.clazz = clazz;
        this.className = clazz == null ? "" : clazz.getSimpleName();
    }

    public static ProxyCallContext forClass(Class clazz) {
        if (clazz == null) {
            VLog.w("ReflectMethod", "clazz should not be null!");
        }
        return new ProxyCallContext(clazz);
    }

    public final ProxyCallContext getMethod(String name) {
        return findMethod(name, new Class[]{});
    }

    public final ProxyCallContext findMethod(String name, Class... parameterTypes) {

        // A null class or an empty name leaves the previous method and name in place, so a fresh
        // instance stays invalid.
        if (clazz != null && !TextUtils.isEmpty(name)) {
            this.name = name;
            this.method = findDeclaredMethod(clazz, name, parameterTypes);
        }
        return this;
    }

    private Method findDeclaredMethod(Class clazz, String name, Class... parameters) {
        if (clazz == null) {
            return null;
        }

        Method method = null;

        try {
            // getDeclaredMethod sees private members but not inherited ones, hence the recursion
            // into the superclass on NoSuchMethodException.
            method = clazz.getDeclaredMethod(name, parameters);
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {

            // The walk stops at Object with a warning and null. A class with no superclass, such
            // as an interface, ends on the null check above.
            if (clazz.equals(Object.class)) {
                VLog.w("WebV5", e.getMessage() + "not found!");
            } else {
                method = findDeclaredMethod(clazz.getSuperclass(), name, parameters);
            }
        }

        return method;
    }

    public final boolean isValid() {
        return (clazz != null && method != null);
    }

    public final <T> T invokeStatic() {
        return invokeStatic(new Object[]{});
    }

    public final <T> T invokeStatic(Object... values) {

        if (!enabled) {
            VLog.w("ReflectMethod", "user disabled it! ");
            return null;
        }

        if (!isValid()) {
            VLog.w("ReflectMethod", className + "#" + name + " isn't a validate static method! ");
            return null;
        }

        T t = null;

        try {
            t = (T) method.invoke(null, values);
        } catch (InvocationTargetException e) {
            Throwable holder = e.getTargetException();

            // Unchecked exceptions and errors from the target reach the caller as they are. A
            // checked one is wrapped, so this method needs no throws clause.
            if (holder instanceof RuntimeException) {
                throw (RuntimeException) holder;
            } else if (holder instanceof Error) {
                throw (Error) holder;
            } else {
                throw new RuntimeException(holder);
            }
        } catch (RuntimeException e) {
            // Runtime exceptions from invoke itself, such as IllegalArgumentException for wrong
            // argument types, pass through. Other reflective failures are wrapped below.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return t;
    }

    public final <T> T invoke(Object receiver) {
        return invoke(receiver, new Object[]{});
    }

    /**
     * Follows the same flow as invokeStatic but with a receiver; for a static method,
     * Method.invoke ignores the receiver.
     */
    public final <T> T invoke(Object receiver, Object... values) {

        if (!enabled) {
            VLog.w("ReflectMethod", "user disabled it! ");
            return null;
        }

        if (!isValid()) {
            VLog.w("ReflectMethod", className + "#" + name + " isn't a validate method! ");
            return null;
        }

        T t = null;

        try {
            t = (T) method.invoke(receiver, values);
        } catch (InvocationTargetException e) {
            Throwable holder = e.getTargetException();

            if (holder instanceof RuntimeException) {
                throw (RuntimeException) holder;
            } else if (holder instanceof Error) {
                throw (Error) holder;
            } else {
                throw new RuntimeException(holder);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return t;
    }
}
