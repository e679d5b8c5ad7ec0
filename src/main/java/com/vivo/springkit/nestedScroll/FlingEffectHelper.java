package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Turns on the system's fling effect of a scrolling view where the system view has one
 * (setFlingEffect(boolean)). Returns whether it was turned on.
 */
final class FlingEffectHelper {
    private FlingEffectHelper() {
    }

    static boolean applyFlingEffect(Context context, View view, boolean enable) {
        return invokeEffect(view, "setFlingEffect", enable);
    }

    static boolean invokeEffect(View view, String name, boolean enable) {
        if (view == null) {
            return false;
        }
        try {
            Method method = view.getClass().getMethod(name, boolean.class);
            method.invoke(view, enable);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
