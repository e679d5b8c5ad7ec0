package com.vivo.agent.base.util;

import android.app.ActivityManager;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.PowerManager;
import android.os.UserHandle;
import android.text.style.TypefaceSpan;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;

import com.torviria.util.ReflectionUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Hidden-API helpers of the app, reached by reflection. Joins com.torviria.util.ReflectionUtils
 * (ROM version, night mode, declared members) and adds what the app's callers use.
 */
public class ReflectionUnit extends ReflectionUtils {
    private static final String TAG = "ReflectionUnit";

    public static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            LogUtils.e(TAG, "loadClass " + name + " failed: " + e);
            return null;
        }
    }

    public static String getSystemProperty(String key) {
        return getSystemProperty(key, "");
    }

    public static String getSystemProperty(String key, String def) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object value = cls.getMethod("get", String.class, String.class).invoke(null, key, def);
            return value == null ? def : (String) value;
        } catch (Throwable e) {
            return def;
        }
    }

    public static Object invokeMethod(Object obj, String name, Class<?>[] types, Object... args) {
        if (obj == null) {
            return null;
        }
        Method method = getDeclaredMethod(obj, name, types);
        if (method == null) {
            return null;
        }
        try {
            method.setAccessible(true);
            return method.invoke(obj, args);
        } catch (Throwable e) {
            LogUtils.e(TAG, "invokeMethod " + name + " failed: " + e);
            return null;
        }
    }

    public static Object invokeNoArgMethod(Object obj, String name) {
        return invokeMethod(obj, name, new Class[0]);
    }

    public static Object invokeStaticMethod(Class<?> cls, String name, Class<?>[] types, Object[] args) {
        if (cls == null) {
            return null;
        }
        try {
            Method method = cls.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Throwable e) {
            LogUtils.e(TAG, "invokeStaticMethod " + name + " failed: " + e);
            return null;
        }
    }

    public static Object invokeStaticNoArgMethod(Class<?> cls, String name) {
        return invokeStaticMethod(cls, name, new Class[0], new Object[0]);
    }

    public static Object newInstance2(String className, Class<?>[] types, Object[] args) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Throwable e) {
            LogUtils.e(TAG, "newInstance2 " + className + " failed: " + e);
            return null;
        }
    }

    private static Object invokeStatic(String className, String name, Class<?>[] types, Object... args) {
        return invokeStaticMethod(loadClass(className), name, types, args);
    }

    private static int toInt(Object value, int def) {
        return value instanceof Integer ? (Integer) value : def;
    }

    private static int getInternalResId(String name, String type) {
        return Resources.getSystem().getIdentifier(name, type, "android");
    }

    public static int getDimenResId(String name) {
        return getInternalResId(name, "dimen");
    }

    public static int getIdResId(String name) {
        return getInternalResId(name, "id");
    }

    public static int getIntegerResId(String name) {
        return getInternalResId(name, "integer");
    }

    public static int getLayoutResId(String name) {
        return getInternalResId(name, "layout");
    }

    public static int getStyleResId(String name) {
        return getInternalResId(name, "style");
    }

    public static int getSystemStyleResId(String name) {
        int id = Resources.getSystem().getIdentifier(name, "style", "vivo");
        return id != 0 ? id : getInternalResId(name, "style");
    }

    public static int getVivoStyleResId(String name) {
        return Resources.getSystem().getIdentifier(name, "style", "vivo");
    }

    public static int getVivoDrawableResId(String name) {
        return Resources.getSystem().getIdentifier(name, "drawable", "vivo");
    }

    public static int getCurrentUserId() {
        return toInt(invokeStatic("android.app.ActivityManager", "getCurrentUser", new Class[0]), 0);
    }

    /**
     * Product type as the vendor framework names it ("phone", "tablet", "foldable", "flip"); ""
     * when unknown.
     */
    public static String getDeviceType() {
        Object type = invokeStatic("android.util.FtDeviceInfo", "getDeviceType", new Class[0]);
        return type instanceof String ? (String) type : "";
    }

    /**
     * Id of the secondary (outer) display on devices that have one; -1 where there is none.
     */
    public static int getSecondaryDisplayId() {
        return toInt(invokeStatic("android.util.FtDeviceInfo", "getSecondaryDisplayId", new Class[0]), -1);
    }

    public static int getFocusedDisplayId(Context context) {
        Object wm = context == null ? null : context.getSystemService(Context.WINDOW_SERVICE);
        return toInt(invokeMethod(wm, "getFocusedDisplayId", new Class[0]), 0);
    }

    public static int getDisplayMode(Context context) {
        // The app context has no display of its own; the window manager's default one is read.
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Object display = wm == null ? null : wm.getDefaultDisplay();
        return toInt(invokeMethod(display, "getDisplayMode", new Class[0]), 0);
    }

    public static int getImeHeight() {
        return toInt(invokeStatic("android.view.inputmethod.InputMethodManager", "getInputMethodWindowVisibleHeightStatic", new Class[0]), 0);
    }

    public static boolean isKeyboardAlignTop() {
        return "1".equals(getSystemProperty("persist.vivo.keyboard.align_top", "0"));
    }

    public static int getEarHeight(Context context) {
        return getFtFeatureDimen(context, "getEarHeight");
    }

    public static int getEarUpWidth(Context context) {
        return getFtFeatureDimen(context, "getEarUpWidth");
    }

    public static int getUpRoundRadius(Context context) {
        return getFtFeatureDimen(context, "getUpRoundRadius");
    }

    private static int getFtFeatureDimen(Context context, String method) {
        return toInt(invokeStatic("android.util.FtDeviceInfo", method, new Class[]{Context.class}, context), 0);
    }

    public static boolean isFtFeatureSupported(String feature) {
        Class<?> cls = loadClass("android.util.FtFeature");
        if (cls == null) {
            return false;
        }
        try {
            Field field = cls.getField(feature);
            Object value = invokeStaticMethod(cls, "isFeatureSupport", new Class[]{int.class}, new Object[]{field.getInt(null)});
            return value instanceof Boolean && (Boolean) value;
        } catch (Throwable e) {
            return false;
        }
    }

    public static int getTaskStackId(ActivityManager.RecentTaskInfo info) {
        try {
            Field field = ActivityManager.RecentTaskInfo.class.getField("stackId");
            return field.getInt(info);
        } catch (Throwable e) {
            return -1;
        }
    }

    /** The stack id of a running task (as AppLauncher reads it), or -1. */
    public static int getTaskStackId(ActivityManager.RunningTaskInfo info) {
        try {
            Field field = ActivityManager.RunningTaskInfo.class.getField("stackId");
            return field.getInt(info);
        } catch (Throwable e) {
            return -1;
        }
    }

    public static void removeTask(ActivityManager activityManager, int taskId) {
        invokeMethod(activityManager, "removeTask", new Class[]{int.class}, taskId);
    }

    public static void goToSleep(PowerManager pm, long time) {
        invokeMethod(pm, "goToSleep", new Class[]{long.class}, time);
    }

    public static void wakeUp(PowerManager pm, long time) {
        invokeMethod(pm, "wakeUp", new Class[]{long.class}, time);
    }

    public static void userActivity(PowerManager pm, long time, boolean noChangeLights) {
        invokeMethod(pm, "userActivity", new Class[]{long.class, boolean.class}, time, noChangeLights);
    }

    public static void hideInputMethod(Context context) {
        Object imm = context == null ? null : context.getSystemService(Context.INPUT_METHOD_SERVICE);
        invokeMethod(imm, "hideSoftInputFromView", new Class[0]);
    }

    /**
     * True when the activity was started by the system or by this app itself; activities that
     * must not be opened by other apps finish otherwise.
     */
    public static boolean isLaunchedFromSystem(Activity activity) {
        if (activity == null) {
            return false;
        }
        Object uid = invokeMethod(activity, "getLaunchedFromUid", new Class[0]);
        if (!(uid instanceof Integer)) {
            return true;
        }
        int launchedUid = (Integer) uid;
        return launchedUid < 10000 || launchedUid == android.os.Process.myUid();
    }

    public static boolean isLaunchedFromSystem(Object activity) {
        return activity instanceof Activity ? isLaunchedFromSystem((Activity) activity) : false;
    }

    public static TypefaceSpan createTypefaceSpan(int weight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new TypefaceSpan(Typeface.create(Typeface.DEFAULT, weight, false));
        }
        return new TypefaceSpan("sans-serif-medium");
    }

    public static TypefaceSpan createTypefaceSpan(String weight) {
        int value;
        try {
            value = Integer.parseInt(weight.trim());
        } catch (Exception e) {
            value = 700;
        }
        return createTypefaceSpan(value);
    }

    public static void setContextResources(Context context, Resources resources) {
        Context base = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : context;
        setFieldValue(base, "mResources", resources);
    }

    public static void setContextClassLoader(Context context, ClassLoader classLoader) {
        Context base = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : context;
        setFieldValue(base, "mClassLoader", classLoader);
    }

    public static void setPreferenceSummary(Object preference, CharSequence summary) {
        invokeMethod(preference, "setSummary", new Class[]{CharSequence.class}, summary);
    }

    public static void setSeekBarVigourStyle(SeekBar seekBar) {
        invokeMethod(seekBar, "setVigourStyle", new Class[]{boolean.class}, true);
    }

    /**
     * Marks an overlay window trusted (PRIVATE_FLAG_TRUSTED_OVERLAY), so touches pass below it on
     * Android 12 and later.
     */
    public static void setTrustedOverlay(WindowManager.LayoutParams layoutParams) {
        if (layoutParams == null) {
            return;
        }
        invokeMethod(layoutParams, "setTrustedOverlay", new Class[0]);
    }

    public static void registerActivityObserver(Object observer) {
        invokeStatic("android.app.ActivityManagerNative", "registerActivityObserver",
                new Class[]{loadClass("vivo.contentcatcher.IActivityObserver")}, observer);
    }

    public static void unregisterActivityObserver(Object observer) {
        invokeStatic("android.app.ActivityManagerNative", "unregisterActivityObserver",
                new Class[]{loadClass("vivo.contentcatcher.IActivityObserver")}, observer);
    }

    public static void playCircleLight(String packageName, int action, int type) {
        Object manager = invokeStatic("android.os.ServiceManager", "getService", new Class[]{String.class}, "vivo_light_effect");
        invokeMethod(manager, "playLightEffect", new Class[]{String.class, int.class, int.class}, packageName, action, type);
    }
}
