/*
 * Classifies the product as type 2 when a fixed descriptor string contains "pad" (lowercased),
 * else type 1, and checks that type against the inherited tablet test.
 */
package com.vivo.agent.util;

import com.vivo.agent.base.device.DeviceUtils;

import java.util.Locale;

public class DeviceUtil extends DeviceUtils {
    public static int getProductType() {
        String version = "ratio_20_9Iqoo_rom_13_5DemesticAndroid_33";
        boolean isPad = version.toLowerCase(Locale.getDefault()).contains("pad");
        if (isPad) {
            return 2;
        }
        return 1;
    }

    public static boolean isSpecialFoldModel() {
        // True only when both tests agree: a tablet with type 2, or a non-tablet with type 1.
        if (isTablet()) {
            return getProductType() == 2;
        } else
            return getProductType() == 1;
    }
}
