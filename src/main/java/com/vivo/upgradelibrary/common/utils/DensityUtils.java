/*
 * Reads the initial density of the default display through reflection on the hidden
 * WindowManagerGlobal window manager service, returning -1 when any reflective step fails.
 */
package com.vivo.upgradelibrary.common.utils;

import android.view.Display;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;

import java.lang.reflect.Method;

/**
 * @Description :显示密度工具
 */
public final class DensityUtils {

    /**
     * 获取默认屏幕密度
     * @return 屏幕密度
     */
    public static int getDefaultDisplayDensity() {
        try {
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method method = windowManagerGlobalClass.getMethod("getWindowManagerService");
            method.setAccessible(true);
            // getWindowManagerService is static, so invoke ignores the Class passed as its
            // receiver.
            Object windowManager = method.invoke(windowManagerGlobalClass);
            Method method1 = windowManager.getClass().getMethod("getInitialDisplayDensity", Integer.TYPE);
            method1.setAccessible(true);
            return (int) method1.invoke(windowManager, Display.DEFAULT_DISPLAY);
        } catch (Exception e) {
            UpgradeLogger.warn("DensityUtils", "getDefaultDisplayDensity," + e);
        }
        return -1;
    }
}
