/*
 * Answers form-factor and window questions for layout code. The device type comes from a
 * reflective call to a platform method, and its string is compared against fixed names; any
 * reflection failure is logged and counts as false. The window checks first reject activities that
 * are null, finishing or destroyed, then ask the platform or inspect the configuration text.
 */
package com.torviria.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DeviceUtils {
    private static final String MULTI_LANDSCAPE = "multi-landscape";

    public static boolean isPad() {
        boolean isPad;
        try {
            // The method is looked up again on every call with no caching; it is static, hence the
            // null receiver.
            Method method = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType", new Class[0]);
            method.setAccessible(true);
            isPad = "tablet".equals((String) method.invoke(null, new Object[0]));
        } catch (Exception e) {
            isPad = false;
            LogUtils.e(e.getMessage());
        }
        return isPad;
    }

    public static boolean isFold() {
        boolean isFold;
        try {
            Method method = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType", new Class[0]);
            method.setAccessible(true);
            isFold = "foldable".equals((String) method.invoke(null, new Object[0]));
        } catch (Exception e) {
            isFold = false;
            LogUtils.e(e.getMessage());
        }
        return isFold;
    }

    public static boolean isFlip() {
        boolean isFlip;
        try {
            Method method = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType", new Class[0]);
            method.setAccessible(true);
            isFlip = "flip".equals((String) method.invoke(null, new Object[0]));
        } catch (Exception e) {
            isFlip = false;
            LogUtils.e(e.getMessage());
        }
        return isFlip;
    }

    public static boolean isCommonPhone() {
        // True when none of the three checks matches, so a device where the device-type lookup
        // fails counts as a common phone.
        return (isPad() || isFold() || isFlip()) ? false : true;
    }

    public static boolean isVivoPhone() {
        // The brand is lowercased, so differences in letter case do not affect the match.
        String lowerCase = getBrand().toLowerCase();
        return "vivo".equals(lowerCase) || "iqoo".equals(lowerCase);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isInMultiWindowMode(Activity mActivity) {
        if (!isActivityValid(mActivity)) {
            return false;
        }
        // Activity.isInMultiWindowMode exists from API 24 onward; earlier versions report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return mActivity.isInMultiWindowMode();
        }
        return false;
    }

    public static boolean isActivityInMultiWindowMode(Activity activity) {
        if (!isActivityValid(activity)) {
            return false;
        }
        // Matches the configuration's toString text rather than a field, so the result depends on
        // that text containing the marker.
        return (activity.getResources().getConfiguration() + "").contains(MULTI_LANDSCAPE);
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels of the default display as reported by getMetrics, not the size of the
        // activity window.
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
