/*
 * Identifies the device's vendor ROM and its version string from Build.BRAND and system
 * properties, and caches both in static fields. The public getters run detectRom only while the
 * cached name is empty. detectRom maps a normalised brand to a ROM name and to the property that
 * holds its version; Huawei and Honor first probe a vendor class by reflection. Properties are
 * read by reflection on the hidden android.os.SystemProperties class, and any failure there logs
 * and yields null instead of throwing. Brands not listed fall back to the name Android and the
 * platform release version.
 */
package com.vivo.speechsdk.os;

import android.os.Build;
import android.text.TextUtils;

import com.vivo.speechsdk.common.utils.LogUtil;

import java.lang.reflect.Method;

public class OsVersionUtils {

    private static final String TAG = "CustomOSUtils";
    /**
     * 华为操作系统版本
     */
    private static final String PROP_HW_PLATFORM_VERSION = "hw_sc.build.platform.version";
    /**
     * EMUI
     */
    private static final String PROP_EMUI_VERSION = "ro.build.version.emui";
    /**
     * MAGIC UI
     */
    private static final String PROP_MAGIC_VERSION = "ro.build.version.magic";
    /**
     * MIUI
     */
    private static final String PROP_MIUI_VERSION = "ro.miui.ui.version.name";
    /**
     * ColorOS
     */
    private static final String PROP_OPPO_ROM_VERSION = "ro.build.version.opporom";

    /**
     * Funtouch ro.vivo.os.name and ro.vivo.os.version
     */
    private static final String PROP_VIVO_OS_NAME = "ro.vivo.os.name";
    private static final String PROP_VIVO_OS_VERSION = "ro.vivo.os.version";
    /**
     * OriginOS
     */
    private static final String PROP_VIVO_OS_DISPLAY_ID = "ro.vivo.os.build.display.id";
    private static final String PROP_VIVO_OS_DISPLAY_VERSION = "ro.vivo.os.build.display.version";
    private static final String PROP_VIVO_ROMBASELINE_VERSION = "ro.vivo.rombaseline.version";

    private static final String PROP_ROM_VERSION = "ro.rom.version";
    private static final String PROP_DISPLAY_ID = "ro.build.display.id";

    /**
     * An empty or null name means detection has not produced a name yet, so each getter runs
     * detectRom again.
     */
    private static String sRomName = "";
    private static String sRomVersion = "";

    /**
     * 操作系统名称 "Android"
     * "EMUI"
     * "HarmonyOS"
     * "MagicUI"
     * "MIUI"
     * "ColorOS"
     * "OriginOS"
     * "HydrogenOS"
     * "Flyme"
     *
     * @return 操作系统名称
     */
    public static String getRomName() {
        // Detection repeats on every call while the name stays empty, for example when the Nubia
        // name property is missing.
        if (TextUtils.isEmpty(sRomName)) {
            detectRom(getBrand());
        }
        return sRomName;
    }

    private static String getSystemProperty(String propName) {
        String line;
        try {
            // get(String) is static, so the Class object passed as receiver to invoke is ignored.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method getMethod = clz.getDeclaredMethod("get", String.class);
            line = (String) getMethod.invoke(clz, propName);
        } catch (Exception e) {
            LogUtil.e(TAG,e.getMessage(), e);
            return null;
        }
        return line;
    }

    private static boolean isHarmonyOs() {
        return false;
    }

    /**
     * 操作系统版本主版本 "10.1.0"---->10
     * "11.0" --> "11"
     *
     * @return 操作系统版本主版本
     */
    public static String getMajorVersion() {

        // Starts from the cached version and runs detection only when no name is cached, because
        // getRomVersion triggers detectRom.
        String majorVersion = sRomVersion;
        if (TextUtils.isEmpty(sRomName)) {
            majorVersion = getRomVersion();
        }

        // Cuts at the first dot only; a value with no dot, an empty string or null is returned
        // unchanged.
        if (majorVersion != null && majorVersion.contains(".")) {
            int index = majorVersion.indexOf(".");
            majorVersion = majorVersion.substring(0, index);
        }

        return majorVersion;

    }

    /**
     * Return product brand
     *
     * @return brand
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Returns the result of the static getOsBrand method, or null if the reflective call fails for
     * any reason.
     */
    private static String getHuaweiOsBrand() {
        String osBrand = null;
        try {
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            osBrand = (String) clz.getMethod("getOsBrand").invoke(clz);
        } catch (Exception e) {
            LogUtil.e(TAG,e.getMessage(), e);
        }
        return osBrand;
    }

    /**
     * 获取操作系统名称和版本号 EMUI5.0等
     *
     * @return 操作系统名称和版本号
     */
    public static String getRomFullVersion() {

        if (TextUtils.isEmpty(sRomName)) {
            detectRom(getBrand());
        }
        // Name and version are joined with no separator; a null version appends the text "null".
        return sRomName + sRomVersion;
    }

    /**
     * True only when the vendor class exists and reports a non-empty OS brand; any reflection
     * failure is logged and counts as false.
     */
    private static boolean isHuaweiBuildEx() {
        try {
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = clz.getMethod("getOsBrand").invoke(clz);
            return !TextUtils.isEmpty((String) osBrand);
        } catch (Exception e) {
            LogUtil.e(TAG,e.getMessage(), e);
            return false;
        }
    }

    public static String normalizeBrand(String brand) {
        if (TextUtils.isEmpty(brand)) return "";
        // For example "Xiaomi" becomes XIAOMI and "One Plus" becomes ONEPLUS, which match the
        // switch labels in detectRom.
        return brand.replaceAll(" ", "").toUpperCase();
    }

    /**
     * 操作系统版本全称 "10.1.0"
     * "11.0"
     *
     * @return 操作系统版本全称
     */
    public static String getRomVersion() {

        if (TextUtils.isEmpty(sRomName)) {
            detectRom(getBrand());
        }
        return sRomVersion;
    }

    private static void detectRom(String brand) {
        try {
            // normalizeBrand turns a null or empty brand into an empty string, so the switch never
            // gets null, and that case falls to default.
            switch (normalizeBrand(brand)) {
                case "HUAWEI": {
                    // The vendor probe separates HarmonyOS from EMUI, and for HarmonyOS the
                    // version comes from the platform property rather than the EMUI one.
                    if (isHuaweiBuildEx()) {
                        sRomVersion = getSystemProperty(PROP_HW_PLATFORM_VERSION);
                        sRomName = "HarmonyOS";
                    } else {
                        sRomName = "EMUI";
                        sRomVersion = getSystemProperty(PROP_EMUI_VERSION);
                    }
                    break;
                }
                case "HONOR": {
                    if (isHuaweiBuildEx()) {
                        sRomName = "HarmonyOS";
                        String platformVersion = getSystemProperty(PROP_HW_PLATFORM_VERSION);
                        // An empty or missing platform version is stored as an empty string rather
                        // than null.
                        if (!TextUtils.isEmpty(platformVersion)) {
                            sRomVersion = getSystemProperty(PROP_HW_PLATFORM_VERSION);
                        } else {
                            sRomVersion = "";
                        }
                    } else if (!TextUtils.isEmpty(getSystemProperty(PROP_MAGIC_VERSION))) {
                        sRomName = "MagicUI";
                        sRomVersion = getSystemProperty(PROP_MAGIC_VERSION);
                    } else {
                        sRomName = "EMUI";
                        sRomVersion = getSystemProperty(PROP_EMUI_VERSION);
                    }
                    break;
                }
                case "XIAOMI": //MI:  Redmi:
                case "REDMI":
                    sRomName = "MIUI";
                    sRomVersion = getSystemProperty(PROP_MIUI_VERSION);
                    break;
                case "OPPO":   // OPPO:
                case "REALME":  // realme:
                    sRomName = "ColorOS";
                    sRomVersion = getSystemProperty(PROP_OPPO_ROM_VERSION);
                    break;
                case "VIVO":  // OriginOS 需要反射拿
                    sRomName = "OriginOS";
                    // The version comes from the ROM baseline property, not from the display id or
                    // display version properties declared above.
                    sRomVersion = getSystemProperty(PROP_VIVO_ROMBASELINE_VERSION);
                    break;
                case "ONEPLUS": //一加
                    sRomName = "HydrogenOS";
                    sRomVersion = getSystemProperty(PROP_ROM_VERSION);
                    break;
                case "MEIZU"://Meizu 魅族
                    sRomName = "Flyme";
                    sRomVersion = getSystemProperty(PROP_DISPLAY_ID);
                    break;
                case "NUBIA"://NUBIA 努比亚
                    // Name and version both come from properties here, so either may be null, and
                    // a null name makes later getters run detection again.
                    sRomName = getSystemProperty("ro.build.nubia.rom.name");
                    sRomVersion = getSystemProperty("ro.build.nubia.rom.code");
                    break;
                default:
                    sRomName = "Android";
                    // Unrecognised brands report the stock Android release string as the version.
                    sRomVersion = Build.VERSION.RELEASE;
                    break;
            }
        } catch (Exception e) {
            // A failure here only logs, and the fields keep whatever was assigned before the
            // exception.
            LogUtil.e(TAG,e.getMessage(), e);
        }
    }
}
