package com.vivo.agent.base.util;

import com.torviria.util.RomVersionUtils;

/**
 * ROM version checks of the app, on the version com.torviria.util.RomVersionUtils reads.
 */
public class RomVersionUtil {

    private static float rom() {
        return RomVersionUtils.getCurrentRomVersion();
    }

    public static boolean isRomAtLeast9() {
        return rom() >= 9.0f;
    }

    public static boolean isRomAtLeast11() {
        return rom() >= 11.0f;
    }

    public static boolean isRomAtLeast12() {
        return rom() >= 12.0f;
    }

    public static boolean isRomAtLeast13() {
        return rom() >= 13.0f;
    }

    public static boolean isRomAtLeast13_5() {
        return rom() >= 13.5f;
    }

    public static boolean isRomBelow9_2() {
        return rom() < 9.2f;
    }

    public static boolean isRomBetween9_1And11() {
        float rom = rom();
        return rom >= 9.1f && rom <= 11.0f;
    }

    public static boolean isRomExactly11_5() {
        return rom() == 11.5f;
    }

    public static boolean isNewRomVersion() {
        return isRomAtLeast11();
    }

    /**
     * iQOO phones are told by their product series property.
     */
    public static boolean isIqooSeriesPhone() {
        return ReflectionUnit.getSystemProperty("ro.vivo.product.series", "").toUpperCase().contains("IQOO");
    }
}
