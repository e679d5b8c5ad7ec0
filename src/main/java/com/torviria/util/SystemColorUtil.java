/*
 * Reads a system theme palette, color mode and corner values from a framework theme-icon manager
 * class that is reached only through reflection, and routes an app to one callback path.
 * setSystemColorOS4 runs its checks in a fixed order: callback present, context and request flag,
 * color mode enabled, ROM version, palette length, then day or night. It invokes at most one
 * SystemColorCallback method and stops at the first failed check. Every reflective getter first
 * obtains the manager singleton through getIconManager. Any failure becomes -1 or a null array
 * instead of an exception.
 */
package com.torviria.util;

import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.Method;

public class SystemColorUtil {
    public static final int GET_SYSTEM_COLOR_FAILED = -1;
    public static final int ERROR_SYSTEM_COLOR = 0;
    /**
     * getSystemColorMode values at or above this count as enabled, so a failed read (-1) or 0
     * leaves the mode disabled.
     */
    private static final int SYSTEM_COLOR_MODE_ENABLE = 1;

    // 系统色池数量。由于共15个系统色，因此，系统色池容量为15。
    public static final int SYSTEM_COLOR_NUM = 15;

    //系统色1
    public static final int PRIMARY_1 = 0;
    //系统色2
    public static final int PRIMARY_2 = 1;
    //系统色3
    public static final int PRIMARY_3 = 2;
    //系统色4
    public static final int PRIMARY_4 = 3;
    //系统色5
    public static final int PRIMARY_5 = 4;
    //系统辅色1
    public static final int NEUTRAL_1 = 5;
    //系统辅色2
    public static final int NEUTRAL_2 = 6;
    //系统辅色3
    public static final int NEUTRAL_3 = 7;
    //系统辅色4
    public static final int NEUTRAL_4 = 8;
    //系统辅色5
    public static final int NEUTRAL_5 = 9;
    //系统辅色6
    public static final int NEUTRAL_6 = 10;
    //系统辅色7
    public static final int NEUTRAL_7 = 11;
    //系统辅色8
    public static final int NEUTRAL_8 = 12;
    //系统辅色9
    public static final int NEUTRAL_9 = 13;
    //系统辅色10
    public static final int NEUTRAL_10 = 14;

    /**
     *
     * 给App使用：
     * 根据系统色模式、ROM版本与亮暗模式，回调 {@link SystemColorCallback} 中对应的方法。
     *
     * @param context                  当前执行逻辑的上下文。
     * @param immersionStyleEnable     是否请求沉浸式风格方案调色板，为false时直接回调系统色不可用。
     * @param systemColorCallback      当获取系统色调色板结果后的回调结果。
     */
    public static void setSystemColorOS4(Context context, boolean immersionStyleEnable, SystemColorCallback systemColorCallback) {
        // With no callback there is nobody to notify, so the method returns silently rather than
        // reporting unavailability.
        if(systemColorCallback == null)
            return;
        /*1.系统色模式判断：未打开系统色时回调系统色不可用*/
        if(context == null || !immersionStyleEnable || !isSystemColorModeEnable()) {
            systemColorCallback.onSystemColorUnavailable();
            return;
        }
        /*2.ROM版本判断：获取基于合成版本号库的ROM版本号，如果版本号小于14，则回调setSystemColorRom13AndLess*/
        float romVersion = RomVersionUtils.getMergedRomVersion(context);
        // Each branch calls one callback and returns. Example: a merged version of 13.5 goes to
        // setSystemColorRom13AndLess(13.5) without reading the palette, while 14.0 continues to
        // the palette check.
        if (romVersion < 14) {
            systemColorCallback.setSystemColorRom13AndLess(romVersion);
            return;
        }
        /*3.系统色色值有效性判断：系统色无效时回调系统色不可用*/
        int[] systemColorList = getSystemColorList();
        // A null array from a failed reflective call and an array shorter than fifteen both end
        // here.
        if(!isSystemColorValid(systemColorList)) {
            systemColorCallback.onSystemColorUnavailable();
            return;
        }
        /*4.判断当前处于亮、暗模式，调用自定义覆写的setSystemColorNightModeRom14或setSystemColorByDayModeRom14方法*/
        if(isNightMode(context)) {
            systemColorCallback.setSystemColorNightModeRom14(systemColorList);
        } else {
            systemColorCallback.setSystemColorByDayModeRom14(systemColorList);
        }
    }

    /**
     * Every method has an empty default, so an implementation overrides only the outcomes it
     * handles and ignores the rest.
     */
    public interface SystemColorCallback {
        /**
         * 系统色获取异常。包括上下文为空、未请求沉浸式风格、系统色模式未打开或系统色无效，都是在不能够获取到系统色调色板前提下的回调。
         */
        default void onSystemColorUnavailable() {}

        /**
         * 系统色获取适用于OriginOS 4之前的版本调用。
         *
         * @param romVersion 当前系统ROM的版本号。
         */
        default void setSystemColorRom13AndLess(float romVersion) {}

        /**
         * 系统色获取适用于OriginOS 4的夜间模式调用。具体调用的方法直接以实际App的情况而定。
         *
         * @param systemColorList 系统色调色板。
         */
        default void setSystemColorNightModeRom14(int[] systemColorList) {}

        /**
         * 系统色获取适用于OriginOS 4的日间模式调用。具体调用的方法直接以实际App的情况而定。
         *
         * @param systemColorList 系统色调色板。
         */
        default void setSystemColorByDayModeRom14(int[] systemColorList) {}
    }


    /**
     * 获取系统色模式,返回-1代表获取接口异常。
     */
    public static int getSystemColorMode() {
        // Returns -1 when the manager cannot be obtained, when the lookup or invocation throws,
        // when the result is null, or when it is not an Integer, because the failing cast is
        // caught below.
        Object manage = getIconManager();
        if(manage == null)
            return GET_SYSTEM_COLOR_FAILED;
        try {
            Method method = Class.forName("com.vivo.framework.themeicon.ThemeIconManager").getDeclaredMethod("getSystemColorMode");
            // setAccessible lets the reflective call reach the method even if it is not public on
            // the framework class.
            method.setAccessible(true);
            Object results = method.invoke(manage);
            return results == null ? GET_SYSTEM_COLOR_FAILED : (int) results;
        } catch (Exception e) {
            LogUtils2.error(e.getMessage());
        }
        return GET_SYSTEM_COLOR_FAILED;
    }
    /**
     * 获取系统的主色,返回-1代表获取接口异常。
     */
    public static int getSystemPrimaryColor() {
        // Same reflective pattern as getSystemColorMode, with -1 for every failure.
        Object manage = getIconManager();
        if(manage == null)
            return GET_SYSTEM_COLOR_FAILED;
        try {
            Method method = Class.forName("com.vivo.framework.themeicon.ThemeIconManager").getDeclaredMethod("getSystemPrimaryColor");
            method.setAccessible(true);
            Object results = method.invoke(manage);
            return results == null ? GET_SYSTEM_COLOR_FAILED : (int) results;
        } catch (Exception e) {
            LogUtils2.error(e.getMessage());
        }
        return GET_SYSTEM_COLOR_FAILED;
    }

    /**
     * 获取系统色
     */
    public static int[] getSystemColorList() {
        // Unlike the int getters, this reports failure as null, which isSystemColorValid rejects.
        Object manage = getIconManager();
        if(manage == null)
            return null;
        int[] systemColor = null;
        try {
            Method method = Class.forName("com.vivo.framework.themeicon.ThemeIconManager").getDeclaredMethod("getSystemColorList");
            method.setAccessible(true);
            Object results = method.invoke(manage);
            if (results != null) {
                // A result that is not an int[] throws ClassCastException here; it is caught below
                // and null is returned.
                systemColor = (int[]) results;
            }
        } catch (Exception e) {
            LogUtils2.error(e.getMessage());
        }
        return systemColor;
    }

    /**
     * 校验系统色的长度是否合法
     */
    public static boolean isSystemColorValid(int[] list) {
        // Arrays longer than fifteen also pass. PRIMARY_1 to NEUTRAL_10 are indexes 0 to 14, so
        // any array accepted here has an element for each of them.
        return list != null && list.length >= SYSTEM_COLOR_NUM;
    }

    /**
     * 是否为暗黑模式
     */
    public static boolean isNightMode(Context context) {
        // Masking uiMode keeps only the night bits, so UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED both count as day. The context must be non-null.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 获取圆角范围
     */
    public static int getSystemFilletLevel() {
        // Same reflective pattern, returning -1 on any failure.
        Object manage = getIconManager();
        if(manage == null)
            return GET_SYSTEM_COLOR_FAILED;
        try {
            Method method = Class.forName("com.vivo.framework.themeicon.ThemeIconManager").getDeclaredMethod("getSystemFilletLevel");
            method.setAccessible(true);
            Object results = method.invoke(manage);
            return results == null ? GET_SYSTEM_COLOR_FAILED : (int) results;
        } catch (Exception e) {
            LogUtils2.error(e.getMessage());
        }
        return GET_SYSTEM_COLOR_FAILED;
    }

    /**
     * 获取当前圆角范围
     */
    public static int getSystemFillet() {
        // Same reflective pattern, returning -1 on any failure.
        Object manage = getIconManager();
        if(manage == null)
            return GET_SYSTEM_COLOR_FAILED;
        try {
            Method method = Class.forName("com.vivo.framework.themeicon.ThemeIconManager").getDeclaredMethod("getSystemFillet");
            method.setAccessible(true);
            Object results = method.invoke(manage);
            return results == null ? GET_SYSTEM_COLOR_FAILED : (int) results;
        } catch (Exception e) {
            LogUtils2.error(e.getMessage());
        }
        return GET_SYSTEM_COLOR_FAILED;
    }

    /**
     * 获取主题管理器
     */
    private static Object getIconManager() {
        // The manager comes from the class's static getInstance, invoked with a null receiver. A
        // missing class or method, or any thrown exception, is logged and yields null, which every
        // getter checks first.
        Object manage = null;
        try {
            Method method = Class.forName("com.vivo.framework.themeicon.ThemeIconManager").getDeclaredMethod("getInstance");
            method.setAccessible(true);
            manage = method.invoke(null);
        } catch (Exception e) {
            LogUtils2.error(e.getMessage());
        }
        return manage;
    }

    /**
     * Performs a fresh reflective read on each call, so a missing manager or failed read (-1)
     * disables system colors.
     */
    public static boolean isSystemColorModeEnable() {
        return SystemColorUtil.getSystemColorMode() >= SYSTEM_COLOR_MODE_ENABLE;
    }

}
