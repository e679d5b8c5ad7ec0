/*
 * Builds typefaces from one system font file with a variable weight axis, caching each
 * path-and-weight combination in a concurrent map. At class load a static block picks a font link
 * path from the Android release number. isDefaultFont reads that link to decide, when the caller
 * asks, whether to load the file or return Typeface.DEFAULT.
 */
package com.torviria.util;

import android.graphics.Typeface;
import android.os.Build;
import android.system.Os;

import java.util.concurrent.ConcurrentHashMap;

public class TypefaceUtil {
    /**
     * Keyed by path concatenated with the variation string. Only successful builds are stored, so
     * a failing load is retried on every call.
     */
    private static final ConcurrentHashMap<String, Typeface> sTypefacesCache = new ConcurrentHashMap<>();

    private static final String DEFAULT_FONT = "DroidSansFallbackBBK";
    private static final String FONT_PATH;
    private static final String HAN_YI_TTF = "system/fonts/DroidSansFallbackMonster.ttf";

    static {
        String VERSION = Build.VERSION.RELEASE;
        String[] VERSION_PARTS = VERSION.split("\\.");
        // Example: release "13" gives 13 and the vfonts path, and "8.1.0" gives 8 and the fonts
        // path; a non-numeric release reaches the catch.
        String BASE_VERSION = VERSION_PARTS.length > 0 ? VERSION_PARTS[0] : VERSION;
        int OS_VERSION;
        try {
            OS_VERSION = Integer.parseInt(BASE_VERSION);
        } catch (NumberFormatException e) {
            // A non-numeric release falls back to the API level, where R is release 11.
            OS_VERSION = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? 12 : 11;
        }

        FONT_PATH = OS_VERSION > 11 ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";
    }

    /**
     *
     * @param fontIndex 字重值，乘以10后作为wght轴的取值
     * @param needDroidFallback 为true时仅在系统使用默认字体时加载该字体，否则返回Typeface.DEFAULT
     */
    public static Typeface getCurrentTypeface(int fontIndex, boolean needDroidFallback) {
        // 37 -> 370， 114 -> 1140
        String wght = "'wght' " + (fontIndex * 10);
        Typeface typeface;
        // With needDroidFallback true and a non-default system font the result is
        // Typeface.DEFAULT. In every other case the weighted font file is loaded, which yields
        // null if building fails.
        if (needDroidFallback) {
            if (isDefaultFont()) {
                typeface = getTypefaceFromPath(HAN_YI_TTF, wght);
            } else {
                typeface = Typeface.DEFAULT;
            }
        } else {
            typeface = getTypefaceFromPath(HAN_YI_TTF, wght);
        }
        return typeface;
    }

    private static boolean isDefaultFont() {
        boolean isDefaultFont = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // readlink throws when the path is missing or is not a symbolic link. The
                // exception is swallowed, so such devices count as not using the default font, as
                // do devices below Lollipop.
                isDefaultFont = Os.readlink(FONT_PATH).contains(DEFAULT_FONT);
            } catch (Exception ignored) {
            }
        }

        return isDefaultFont;
    }

    private static Typeface getTypefaceFromPath(String typeface, String fontVariationSettings) {
        String mapK = typeface + fontVariationSettings;
        // containsKey followed by get is not atomic, so two threads that miss together may both
        // build the typeface, and the later put wins.
        if (sTypefacesCache.containsKey(mapK)) {
            return sTypefacesCache.get(mapK);
        }
        Typeface tf = null;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                tf = new Typeface.Builder(typeface)
                        .setFontVariationSettings(fontVariationSettings)
                        .build();
            } else {
                // Before Android O the variation string is ignored, yet it stays in the cache key,
                // so each weight stores its own copy of the same unweighted typeface.
                tf = Typeface.createFromFile(typeface);
            }
            sTypefacesCache.put(mapK, tf);
        } catch (Exception e) {
            LogUtils2.error(e.toString());
            return null;
        }
        return tf;
    }


}
