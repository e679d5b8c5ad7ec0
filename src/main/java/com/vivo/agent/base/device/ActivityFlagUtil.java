package com.vivo.agent.base.device;

import android.os.Build;

import com.vivo.agent.base.util.ReflectionUnit;

/**
 * Platform checks that decide activity flags and the features a device offers. Most come down to
 * the SDK level: from Android P (28) on, an activity started from a non-activity context needs
 * FLAG_ACTIVITY_NEW_TASK, which is what the new-task checks answer. Device features are read from
 * the vendor's system properties.
 */
public class ActivityFlagUtil {

    private static int sdk() {
        return Build.VERSION.SDK_INT;
    }

    private static boolean prop(String key) {
        String value = ReflectionUnit.getSystemProperty(key, "");
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
    }

    // new-task flag, all the same rule under the names the callers use
    public static boolean needNewTaskFlag() {
        return sdk() >= Build.VERSION_CODES.P;
    }

    public static boolean needNewTask() {
        return needNewTaskFlag();
    }

    public static boolean needsNewTask() {
        return needNewTaskFlag();
    }

    public static boolean needsNewTaskFlag() {
        return needNewTaskFlag();
    }

    public static boolean isNewTaskNeeded() {
        return needNewTaskFlag();
    }

    public static boolean isNewTaskRequired() {
        return needNewTaskFlag();
    }

    public static boolean isNewTaskFlagNeeded() {
        return needNewTaskFlag();
    }

    public static boolean isNewTaskFlagRequired() {
        return needNewTaskFlag();
    }

    public static boolean shouldAddNewTask() {
        return needNewTaskFlag();
    }

    public static boolean shouldAddNewTaskFlag() {
        return needNewTaskFlag();
    }

    /**
     * From Android Q a task id passed in the launch options is not honoured for other apps.
     */
    public static boolean shouldIgnoreLaunchTaskId() {
        return sdk() >= Build.VERSION_CODES.Q;
    }

    // SDK levels
    public static boolean isAndroidQ() {
        return sdk() == Build.VERSION_CODES.Q;
    }

    public static boolean isAboveAndroidQ() {
        return sdk() > Build.VERSION_CODES.Q;
    }

    public static boolean isAndroidTOrLater() {
        return sdk() >= 33;
    }

    public static boolean isAtLeastTiramisu() {
        return sdk() >= 33;
    }

    public static boolean isNewPlatform() {
        return sdk() >= Build.VERSION_CODES.R;
    }

    public static boolean isNotificationChannelSupported() {
        return sdk() >= Build.VERSION_CODES.O;
    }

    public static boolean isForegroundServiceSupported() {
        return sdk() >= Build.VERSION_CODES.O;
    }

    public static boolean supportsNotificationPermission() {
        return sdk() >= 33;
    }

    public static boolean supportsBluetoothConnectPermission() {
        return sdk() >= Build.VERSION_CODES.S;
    }

    public static boolean useWritePermissionOnly() {
        return sdk() < Build.VERSION_CODES.Q;
    }

    public static boolean useSilentForegroundNotification() {
        return sdk() >= Build.VERSION_CODES.O;
    }

    public static boolean isOaidSupported() {
        return sdk() >= Build.VERSION_CODES.Q;
    }

    public static boolean isSensorPrivacySupported() {
        return sdk() >= Build.VERSION_CODES.S;
    }

    public static boolean supportsCaptureDisplay() {
        return sdk() >= 34;
    }

    public static boolean supportsPhysicalDisplayToken() {
        return sdk() >= Build.VERSION_CODES.Q;
    }

    public static boolean isTrustedDisplaySupported() {
        return sdk() >= Build.VERSION_CODES.S;
    }

    public static boolean isSvgIconSupported() {
        return sdk() >= Build.VERSION_CODES.O;
    }

    public static boolean isSvgIconEnabled() {
        return isSvgIconSupported();
    }

    public static boolean isImmersiveSupported() {
        return sdk() >= Build.VERSION_CODES.R;
    }

    public static boolean shouldSyncImmediately() {
        return sdk() < Build.VERSION_CODES.O;
    }

    public static boolean hasSplitFlag() {
        return sdk() >= 32 && prop("persist.vivo.activity_embedding");
    }

    // device features
    public static boolean isEnabled() {
        return prop("persist.vivo.gaode.tips");
    }

    public static boolean isFlagEnabled() {
        return prop("persist.vivo.carmode.fullwidth");
    }

    public static boolean isDockOnLeft() {
        return prop("persist.vivo.carlife.dock_left");
    }

    public static boolean isPersonalHotspotMode() {
        return prop("persist.vivo.hotspot.personal");
    }

    public static boolean isPersonalHotspotTextRequired() {
        return isPersonalHotspotMode();
    }

    public static boolean isColorTempSupported() {
        return prop("persist.vivo.colortemp.support");
    }

    public static boolean isGameCubeSupported() {
        return prop("persist.vivo.gamecube.support");
    }

    public static boolean isMapSettingSupported() {
        return prop("persist.vivo.map.setting");
    }

    public static boolean isRebootMenuSupported() {
        return prop("persist.vivo.reboot.menu");
    }

    public static boolean isSpecialDevice() {
        return prop("persist.vivo.special.device");
    }

    public static boolean isSupported() {
        return prop("persist.vivo.caption.support");
    }
}
