/*
 * Builds and caches typefaces from system font files, using variable-font axis settings for weight
 * and width. A static block picks a font link path from the OS release, and isBbkFontLinked checks
 * whether that link's target contains a given name. getAdjustedTypeface chooses between
 * Typeface.DEFAULT and a variation typeface, in one mode scaling the weight by the ratio of two
 * integer system properties. getWeightWidthTypeface builds the settings string,
 * getVariationTypeface picks the font file, and createTypeface caches results by path plus
 * settings.
 */
package com.torviria.widget.guide.util;

import android.graphics.Typeface;
import android.os.Build;
import android.system.Os;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public class VTypefaceUtils {

    private static final ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();

    private static final String fontFilePath;

    static {
        // The major version comes from the release string, e.g. "12.1" gives 12 and selects
        // /data/vfonts.
        String[] sdkVersionStr = Build.VERSION.RELEASE.split("\\.");
        int sdkVersion;
        try {
            sdkVersion = Integer.parseInt(sdkVersionStr.length > 0 ? sdkVersionStr[0] : Build.VERSION.RELEASE);
        } catch (NumberFormatException e) {
            // A non-numeric release falls back to the API level, where R is release 11.
            sdkVersion = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? 12 : 11;
        }
        if (sdkVersion > 11) {
            fontFilePath = "/data/vfonts/VivoFont.ttf";
        } else {
            fontFilePath = "/data/fonts/VivoFont.ttf";
        }
    }

    /**
     * Read once at class load through the reflective getInt, with 550 when the property is
     * unavailable.
     */
    public final static int defaultFontSize = getSystemPropertyInt("persist.vivo.defaultsize", 550);
    /**
     * Overwritten on each minimalist-mode call and read nowhere else in this class.
     */
    private static float fontSizeScale = 0.0f;

    public static boolean isBbkFontLinked() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // readlink throws when the path is missing or is not a symlink, which yields
                // false; below Lollipop the check is skipped and false is returned.
                String linkFilePath = Os.readlink(fontFilePath);
                if (linkFilePath.contains("DroidSansFallbackBBK")) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private static Typeface createTypeface(String path, String variations) {
        String key = path + variations;
        // containsKey and get are separate steps, so two threads can both build the same typeface;
        // the later put wins. Failures are not cached, so they are retried on the next call.
        if (typefaceCache.containsKey(key)) {
            return typefaceCache.get(key);
        } else {
            try {
                Typeface typeface;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    typeface = new Typeface.Builder(path).setFontVariationSettings(variations).build();
                } else {
                    typeface = Typeface.createFromFile(path);
                }
                typefaceCache.put(key, typeface);
                return typeface;
            } catch (Exception e) {
                Log.d("VTypefaceUtils", e.toString());
            }
            return null;
        }
    }

    /**
     * Example in minimalist mode: default 550, system size 600, fontSize 70 gives scale 600 / 550
     * ≈ 1.0909, fontSize (int) 76.36 = 76, and later a 'wght' of 760.
     */
    public static Typeface getAdjustedTypeface(int fontSize, int strokeValue, boolean isCrossVersionScaling, boolean isMinimalistModeEnabled) {
        if (isCrossVersionScaling) {
            if (isBbkFontLinked()) {
                int currentFontSize = defaultFontSize;
                if (isMinimalistModeEnabled) {
                    currentFontSize = getSystemPropertyInt("persist.system.vivo.fontsize", defaultFontSize);
                    fontSizeScale = 1.0f * currentFontSize / defaultFontSize;
                    fontSize = (int) (fontSize * fontSizeScale);
                    GuideLog.logDebug("fontWeight = " + currentFontSize + " wght = " + fontSize);
                }
                return getWeightWidthTypeface(fontSize, strokeValue);
            } else {
                // When cross-version scaling is on but the link check fails, weight and width are
                // ignored.
                return Typeface.DEFAULT;
            }

        }
        return getWeightWidthTypeface(fontSize, strokeValue);
    }

    public static Typeface getWeightWidthTypeface(int weight, int width) {
        if (weight == 0 && width == 0) {
            return getVariationTypeface("");
        } else {
            StringBuffer buffer = new StringBuffer();
            if (width == 0) {
                // Weight is multiplied by 10 and width by 100; weight 70 with width 1 gives
                // "'wght' 700,'wdth' 100".
                buffer.append("'wght' ").append(weight * 10);
            } else if (weight == 0) {
                buffer.append("'wdth' ").append(width * 100);
            } else {
                buffer.append("'wght' ").append(weight * 10).append(",").append("'wdth' ").append(width * 100);
            }
            return getVariationTypeface(buffer.toString());
        }
    }

    public static Typeface getVariationTypeface(String variationSettings) {
        if (variationSettings.isEmpty()) {
            // Empty settings select a different font file, and the cache key is then just its
            // path.
            return createTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");
        } else {
            return createTypeface("system/fonts/DroidSansFallbackMonster.ttf", variationSettings);
        }
    }

    public static int getSystemPropertyInt(String key, int defaultValue) {
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method getter = SystemProperties.getDeclaredMethod("getInt", String.class, int.class);
            // get and getInt are static, so the class passed as the receiver is ignored; any
            // reflective failure returns defaultValue.
            return (Integer) getter.invoke(SystemProperties, key, defaultValue);
        } catch (Exception e) {
            GuideLog.logDebug("get(<int>), e = " + e);
        }
        return defaultValue;
    }
}
