/*
 * Chooses typefaces for TextViews. getScaledTypeface returns a platform face unless the symlink at
 * VIVO_FONT_PATH resolves to a name containing SYSTEM_FONT_NAME. When it does, it scales the
 * weight by the font-size property and builds a variation string. loadTypeface keeps each
 * successfully built typeface in a static cache keyed by path plus variation.
 */
package com.vivo.agent.base.util;

import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemProperties;
import android.system.ErrnoException;
import android.system.Os;
import android.widget.TextView;

import java.util.HashMap;

public class VarFontUtils {

    private static final HashMap<String, Typeface> TYPEFACE_CACHE = new HashMap<>();
    /**
     * Read once at class load; only the exact value "yes" counts as overseas.
     */
    private static final boolean IS_OVERSEAS = "yes".equals(SystemProperties.get("ro.vivo.product.overseas",
            "no"));
    public static String SYSTEM_FONT_NAME = "DroidSansFallbackBBK";
    public static String VIVO_FONT_PATH = (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";

    public static final int DEFAULT_FONT_SIZE = SystemProperties.getInt("persist.vivo.defaultsize", 550);

    private static Typeface buildVariableFont(int weight, int width) {
        // Weight times 10 goes to 'wght' and width times 100 to 'wdth', and a zero value leaves
        // its axis out. For example, 70 and 0 give "'wght' 700", while 70 and 1 give "'wght'
        // 700,'wdth' 100".
        if (weight == 0 && width == 0) {
            return getTypeface("");
        }

        if (width == 0) {
            return getTypeface("'wght' " + 10 * weight);
        }

        if (weight == 0) {
            return getTypeface("'wdth' " + 100 * width);
        }

        return getTypeface("'wght' " + 10 * weight + "," + "'wdth' " + 100 * width);
    }

    public static Typeface getTypeface(String variation) {
        String path = "";
        // An empty variation loads a separate file without variation only when isRomAtLeast13_5()
        // is true; otherwise the second file is loaded with the variation, which may be empty.
        if (variation.isEmpty() && RomVersionUtil.isRomAtLeast13_5()) {
            // 英文数字用 hanyi 字体
            path = "system/fonts/HYLiLiangHeiJ.ttf";
            return loadTypeface(path, "");
        }
        path = "system/fonts/DroidSansFallbackMonster.ttf";
        return loadTypeface(path, variation);
    }

    private static Typeface loadTypeface(String path, String finalVariation) {
        String cacheKey = path + finalVariation;
        if (TYPEFACE_CACHE.containsKey(cacheKey)) {
            return TYPEFACE_CACHE.get(cacheKey);
        }
        try {
        Typeface tf;
            // Variation settings need Typeface.Builder (API 26); below that the variation only
            // changes the cache key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!finalVariation.isEmpty()) {
                    tf = new Typeface.Builder(path).setFontVariationSettings(finalVariation).build();
                } else {
                    tf = new Typeface.Builder(path).build();
                }
            } else {
                tf = Typeface.createFromFile(path);
            }

            TYPEFACE_CACHE.put(cacheKey, tf);
            return tf;
        } catch (Exception e) {
            LogUtils.debug("HanYiVarFontUtils", "getTypeface exception: " + e.getMessage());
            return null;
        }
    }

    public static final void setFontWeight(TextView textView, int weight, int width) {
        if (textView == null) {
            return;
        }

        Typeface variableFont = getScaledTypeface(weight, width);
        // A null typeface leaves the view's current typeface unchanged.
        if (variableFont != null) {
            textView.setTypeface(variableFont);
        }
    }

    public static final void setFontWeightDefault(TextView textView, int weight) {
        setFontWeight(textView, weight, 0);

    }

    private static boolean isVivoFontLinked() {
        String fontPath = "";
        if (!IS_OVERSEAS) {
            try {
                fontPath = Os.readlink(VIVO_FONT_PATH);
                LogUtils.debug("HanYiVarFontUtils", "Font Path: " + fontPath);
            } catch (ErrnoException e) {
                LogUtils.debug("HanYiVarFontUtils", e.getLocalizedMessage(), e);
            }
            // A failed readlink leaves fontPath empty, so the check returns false.
            return fontPath.contains(SYSTEM_FONT_NAME);
        }
        return false;
    }

    public static Typeface getScaledTypeface(int weight, int width) {
        // When the font is not linked, width is ignored and a weight above 55 selects
        // DEFAULT_BOLD.
        if (!isVivoFontLinked()) {
            //当前没有切vivo字体，给一个默认字体
            return weight > 55 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        }
        // The property is reread on every call. For example, 660 over the default 550 gives 1.2,
        // so weight 60 becomes 72 after the int cast truncates, and then "'wght' 720".
        float fontScale = SystemProperties.getInt("persist.system.vivo.fontsize",
                DEFAULT_FONT_SIZE) * 1.0f / DEFAULT_FONT_SIZE;
        weight = (int)(weight * fontScale);
        return buildVariableFont(weight, width);
    }
}
