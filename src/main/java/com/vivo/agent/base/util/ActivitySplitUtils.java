/*
 * Calls a platform activity-splitting helper entirely through reflection, so this class has no
 * compile-time link to it. Each method that targets the splitter loads SPLITTER_CLASS by name,
 * resolves one method, gets the per-activity instance from getSplitterInstance and invokes the
 * method on it. Nothing is cached, so every call repeats the class and method lookup. Reflective
 * failures are caught and logged: void methods then do nothing, boolean queries return false and
 * addCancelBreakFlag returns null. isBreakMode chooses between a device-type check, the
 * window-extensions path in isActivityEmbedded and the splitter's own isBreakMode.
 */
package com.vivo.agent.base.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.DeviceUtils;

import java.lang.reflect.Method;

public class ActivitySplitUtils {
    private static final String TAG = "VivoActivitySplitUtils";

    /**
     * Loaded by name on every call. If the class is absent, each method that depends on it fails
     * inside its own catch and falls back to no action, false or null.
     */
    private static final String SPLITTER_CLASS = "android.app.VivoActivitySplitterImpl";

    /**
     * Invokes the static getOrCreateInstance(activity, true) and returns whatever it yields, or
     * null on failure. Callers pass that result straight to Method.invoke as the receiver, so a
     * null here makes an instance-method call throw, and the caller's catch then logs it.
     */
    private static Object getSplitterInstance(Class<?> clazz, Activity activity) {
        Object oFet = null;
        try {
            Method token = clazz.getMethod("getOrCreateInstance", Activity.class, boolean.class);
            oFet = token.invoke(null, activity, true);
            LogUtils.d(TAG, "mPerf:" + oFet);
        } catch (Exception e) {
            LogUtils.e(TAG, "addVivoFlags error", e);
        }
        return oFet;
    }

    public static void addVivoFlags(Activity activity) {
        try {
            Class<?> clazz = Class.forName(SPLITTER_CLASS);
            Method token = clazz.getMethod("addVivoFlags",
                    Activity.class);
            token.invoke(getSplitterInstance(clazz, activity), activity);
        } catch (Exception e) {
            LogUtils.e(TAG, "addVivoFlags error", e);
        }
    }

    /**
     * Forwards the view and ratio unchanged to the splitter's setBreak; this method does no range
     * check on ratio.
     */
    public static void setBreak(Activity activity, View breakView, float ratio) {
        try {
            Class<?> clazz = Class.forName(SPLITTER_CLASS);
            Method token = clazz.getMethod("setBreak",
                    View.class, float.class);
            token.invoke(getSplitterInstance(clazz, activity), breakView, ratio);
        } catch (Exception e) {
            LogUtils.e(TAG, "setBreak error", e);
        }
    }

    /**
     * 设置拆分界面的比例
     */
    public static void updateBreakRatio(Activity activity, float ratio) {
        try {
            Class<?> clazz = Class.forName(SPLITTER_CLASS);
            Method token = clazz.getMethod("updateBreakRatio",
                    float.class);
            token.invoke(getSplitterInstance(clazz, activity), ratio);
        } catch (Exception e) {
            LogUtils.e(TAG, "updateBreakRatio error", e);
        }
    }

    public static void setDefaultIntent(Intent pIntent, Activity activity) {
        try {
            Class<?> clazz = Class.forName(SPLITTER_CLASS);
            Method token = clazz.getMethod("setDefaultIntent", Intent.class);
            // The flag is added only after getMethod has succeeded, so a missing class or method
            // leaves the caller's intent untouched. A failure in invoke still leaves CLEAR_TASK
            // set on it, because the intent is modified in place.
            pIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            token.invoke(getSplitterInstance(clazz, activity), pIntent);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * 获取系统提供的分屏Intent并启动
     */
    public static void startSplitActivity(Activity activity) {
        try {
            Class<?> clazz = Class.forName(SPLITTER_CLASS);
            Method token = clazz.getMethod("getDirectAssistIntent");
            Intent pIntent = (Intent) token.invoke(getSplitterInstance(clazz, activity));
            // The splitter may return no intent; in that case nothing is started. An exception
            // from startActivity is caught by the same handler.
            if (pIntent != null) {
                activity.startActivity(pIntent);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "startSplitActivity error", e);
        }
    }

    public static void forbidAssistDupStart(Activity activity, boolean flag) {
        try {
            Class<?> clazz = Class.forName(SPLITTER_CLASS);
            Method token = clazz.getMethod("forbidAssistDupStart",
                    boolean.class);
            token.invoke(getSplitterInstance(clazz, activity), flag);
        } catch (Exception e) {
            LogUtils.e(TAG, "forbidAssistDupStart error", e);
        }
    }

    /**
     * @param activity 传入的Activity
     * @return 是否处于拆分模式
     */
    public static boolean isBreakMode(Activity activity) {
        // On a fold's inner screen that is not a tablet, split mode is always reported as off,
        // before any reflection is tried.
        if (DeviceUtils.isFoldInnerScreen() &&
                !DeviceUtils.isTablet()) {
            return false;
        }

        // From API 33 (Android 13) the answer comes only from isActivityEmbedded, and the
        // splitter's isBreakMode is never consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ActivitySplitUtils.isActivityEmbedded(activity);
        }

        try {
            Class<?> clazz = Class.forName(SPLITTER_CLASS);
            Method token = clazz.getMethod("isBreakMode");
            Object result = token.invoke(getSplitterInstance(clazz, activity));
            // A null or non-Boolean result falls through to the final false, the same as a
            // reflective failure.
            if (result instanceof Boolean) {
                LogUtils.d(TAG, "isBreakMode: " + result);
                return (Boolean) result;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "addVivoFlags error", e);
        }
        return false;
    }

    public static boolean isActivityEmbedded(Activity activity) {
        boolean hasSplitFlag = ActivityFlagUtil.hasSplitFlag();
        // The window-extensions SplitController is queried only when ActivityFlagUtil reports the
        // split flag; otherwise false is returned without reflection.
        if (hasSplitFlag) {
            try {
                Class<?> cls = Class.forName("androidx.window.extensions.embedding.SplitController");
                // getInstance is static, hence the null receiver. Casting the result to boolean
                // unboxes it, so a null result throws and is caught, giving false.
                return (boolean) cls.getDeclaredMethod("isActivityEmbedded",
                        Activity.class).invoke(cls.getDeclaredMethod("getInstance").invoke(null), activity);
            } catch (Exception e) {
                LogUtils.e(TAG, "isActivityEmbedded ", e);
            }
        }
        return false;
    }

    /**
     * 给Intent添加取消拆分的标记，失败时返回null
     */
    public static Intent addCancelBreakFlag(Intent intent, Activity activity) {
        try {
            Class<?> clazz = Class.forName(SPLITTER_CLASS);
            Method token = clazz.getMethod("addCancelBreakFlag",
                    Intent.class);
            token.invoke(getSplitterInstance(clazz, activity), intent);
            // On success the same intent object is returned, after the splitter has modified it in
            // place. Any failure, including a missing class, yields null, so callers must check
            // for null before using the result.
            return intent;
        } catch (Exception e) {
            LogUtils.e(TAG, "addVivoFlags error", e);
            return null;
        }
    }

    public static void onBreakActivityDestroy(Activity activity) {
        try {
            Class<?> clazz = Class.forName(SPLITTER_CLASS);
            // Unlike the other methods, this one uses getDeclaredMethod, which finds only methods
            // declared on the splitter class itself, including non-public ones, but not inherited
            // ones.
            Method token = clazz.getDeclaredMethod("onBreakActivityDestroy");
            token.invoke(getSplitterInstance(clazz, activity));
        } catch (Exception e) {
            LogUtils.e(TAG, "onBreakActivityDestroy error" + e.getMessage());
        }
    }

    public static boolean canBeBreak(Activity activity) {
        try {
            Class<?> clazz = Class.forName("android.app.Activity");
            Method token = clazz.getDeclaredMethod("canBeBreak");
            // canBeBreak is looked up among Activity's own declared methods and may be non-public,
            // so access is forced before invoking it on the given activity.
            token.setAccessible(true);
            return (boolean) token.invoke(activity);
        } catch (Exception e) {
            LogUtils.e(TAG, "canBeBreak error" + e.getMessage());
        }
        return false;
    }

}
