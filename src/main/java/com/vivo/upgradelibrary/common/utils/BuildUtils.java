package com.vivo.upgradelibrary.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.accessibility.AccessibilityManager;

import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;

/**
 * Build and device facts the upgrade library sends and decides on.
 */
public final class BuildUtils {
    private BuildUtils() {
    }

    public static String getBuildNumber() {
        return SystemProps.get("ro.build.version.bbk", Build.DISPLAY);
    }

    /**
     * "phone", "tablet" or "foldable", as the ROM names the device.
     */
    public static String getDeviceType() {
        return SystemProps.get("ro.vivo.device.type", "phone");
    }

    public static boolean isTalkbackEnabled() {
        Context context = ModuleManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /**
     * Power saving is on and the phone is not charging.
     */
    public static boolean isPowerLimited(Context context) {
        if (context == null) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null || !pm.isPowerSaveMode()) {
            return false;
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        return plugged == 0;
    }
}
