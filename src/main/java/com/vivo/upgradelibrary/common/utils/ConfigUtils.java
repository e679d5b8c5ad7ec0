package com.vivo.upgradelibrary.common.utils;

import android.os.Build;

/**
 * The system style the upgrade dialog follows, read from the ROM and OS version properties.
 * Devices without them (any non-vendor ROM) get the plain style.
 */
public final class ConfigUtils {
    private static final float ROM_VERSION = SystemProps.getFloat("ro.vivo.rom.version.float", -1f);
    private static final String OS_NAME = SystemProps.get("ro.vivo.os.name", "");
    private static final float OS_VERSION = SystemProps.getFloat("ro.vivo.os.version", -1f);
    private static final boolean OVERSEA = "yes".equals(SystemProps.get("ro.vivo.product.overseas", "no"));

    public static final boolean isRom3 = ROM_VERSION >= 3.0f && ROM_VERSION < 4.0f;

    private ConfigUtils() {
    }

    private static boolean isPad() {
        return "tablet".equalsIgnoreCase(BuildUtils.getDeviceType());
    }

    public static boolean isOs11() {
        return OS_VERSION >= 11f && OS_VERSION < 20f && !isPad();
    }

    public static boolean isOs20() {
        return OS_VERSION >= 20f && !isPad();
    }

    public static boolean isPadOs11() {
        return OS_VERSION >= 11f && OS_VERSION < 20f && isPad();
    }

    public static boolean isPadOs20() {
        return OS_VERSION >= 20f && isPad();
    }

    /**
     * A phone with the OS 11 or later style.
     */
    public static boolean isPhone() {
        return (isOs11() || isOs20()) && !OVERSEA;
    }

    public static boolean isOversea() {
        return OVERSEA;
    }

    public static boolean isVos() {
        return "vos".equalsIgnoreCase(OS_NAME);
    }

    public static boolean isMonsterUi() {
        return "monster".equalsIgnoreCase(OS_NAME);
    }

    /**
     * The new (OS 11 and later) dialog style.
     */
    public static boolean isNewStyle() {
        return OS_VERSION >= 11f;
    }

    public static boolean isShowProgressSize() {
        return !isPad();
    }

    public static boolean supportsCancelable() {
        return true;
    }

    /**
     * Before Android Q the system can not reverse the dialog colours itself.
     */
    public static boolean needCustomNightMode() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
