package com.vivo.agent.base.device;

/**
 * Device form checks for the hybrid (quick app) platform: foldable phone or tablet.
 */
public class HybridPlatformUtils {

    public static boolean isFoldable() {
        return DeviceUtils.isFoldable();
    }

    public static boolean isTablet() {
        return DeviceUtils.isTablet();
    }
}
