/*
 * Calls hidden platform methods and private members through reflection, logging or swallowing each
 * failure, so callers get a default value or no effect. getDeclaredMethod and getDeclaredField
 * walk from the object's runtime class up through its superclasses, stopping before Object, and
 * invokeMethod and setFieldValue build on them.
 */
package com.torviria.util;

import android.graphics.Canvas;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    public static float getRomVersion() {
        try {
            Class<?> cls = Class.forName("android.os.FtBuild");
            // The static method is invoked without a receiver and its Float result is unboxed; any
            // failure returns 0.0.
            return (Float) cls.getDeclaredMethod("getRomVersion", new Class[0]).invoke(null);
        } catch (Exception e) {
            LogUtils.e(TAG, "getRomVersion failed: " + e.toString());
            return 0.0f;
        }
    }

    public static void setNightMode(View view, int mode) {
        try {
            Class<?> cls = Class.forName("android.view.View");
            // Looks only at methods declared on View itself; a failure is just logged.
            Method declaredMethod = cls.getDeclaredMethod("setNightMode", new Class[]{Integer.TYPE});
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(view, Integer.valueOf(mode));
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public static void setNightMode(String str, Object obj, int mode) {
        Method method = null;
        try {
            // getMethod finds only public methods, inherited ones included, unlike the View
            // variant above.
            method = Class.forName(str).getMethod("setNightMode", new Class[]{Integer.TYPE});
            method.setAccessible(true);
        } catch (Exception e) {
            // the class has no usable setNightMode; nothing to do
        }
        if (method != null) {
            try {
                method.invoke(obj, new Object[]{Integer.valueOf(mode)});
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    }

    public static void setCanvasNightMode(Canvas canvas, int mode) {
        try {
            Class<?> cls = Class.forName("android.graphics.BaseCanvas");
            Method declaredMethod = cls.getDeclaredMethod("setNightMode", new Class[]{Integer.TYPE});
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(canvas, Integer.valueOf(mode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object invokeMethod(Object obj, String str, Class<?>[] clsArr, Object[] objArr) {
        // A method missing from the class chain returns null without logging, the same as a failed
        // call, so null does not tell a failure apart from a void or null result.
        Method declaredMethod = getDeclaredMethod(obj, str, clsArr);
        if (declaredMethod == null) {
            return null;
        }
        try {
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(obj, objArr);
        } catch (Exception e) {
            LogUtils.e(TAG, "setFieldValue: ", e);
            return null;
        }
    }

    public static Method getDeclaredMethod(Object obj, String str, Class<?>... clsArr) {
        Class<?> cls = obj.getClass();
        // Methods declared only on Object are never found, and a null obj throws at getClass
        // before the loop starts.
        while (cls != Object.class) {
            try {
                return cls.getDeclaredMethod(str, clsArr);
            } catch (Exception unused) {
                // A lookup failure moves the search to the superclass; parameter types must match
                // exactly.
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    public static void setFieldValue(Object obj, String str, Object value) {
        Field declaredField = getDeclaredField(obj, str);
        if (declaredField == null) {
            return;
        }
        // setAccessible lets set reach private fields; a value of the wrong type is caught and
        // logged.
        declaredField.setAccessible(true);
        try {
            declaredField.set(obj, value);
        } catch (Exception e) {
            LogUtils.e(TAG, "setFieldValue: ", e);
        }
    }

    public static Field getDeclaredField(Object obj, String str) {
        Class<?> cls = obj.getClass();
        while (cls != Object.class) {
            try {
                return cls.getDeclaredField(str);
            } catch (Exception unused) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }
}
