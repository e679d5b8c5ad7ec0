/*
 * Caps text size so it grows no further than a chosen font level. A level is a 1-based index into
 * a table of font scales, read once from a system property or taken from a built-in table, then
 * cached; getCurFontLevel maps the configuration's fontScale onto that table. The reset and limit
 * methods act only when the current level is above limitLevel: they remove the current scale and
 * multiply by the scale at limitLevel. The display-size helpers read a secure setting and a
 * reflective density.
 */
package com.torviria.util;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FontSizeUtils {
    /**
     * Tolerance that lets a fontScale a hair above a table entry, through float rounding, still
     * match that entry.
     */
    private static final float FONT_SCALE_THRESHLOD = 0.001f;
    private static final String TAG = "FontSizeUtils";
    /**
     * Cache that getSysLevel fills on first use and never clears; getLimitSize reads it directly,
     * after calling getSysLevel.
     */
    private static float[] sSysFontLevel;

    /**
     * Wraps the single view in a list and delegates; a null view returns false without reading any
     * settings.
     */
    public static boolean resetFontsizeIfneeded(Context context, TextView textView, int limitLevel) {
        if (textView != null) {
            ArrayList<TextView> arrayList = new ArrayList<>();
            arrayList.add(textView);
            return resetFontsizeIfneeded(context, arrayList, limitLevel);
        }
        return false;
    }

    public static float resetFontsizeIfneeded(Context context, float size, int limitLevel) {
        try {
            int curFontLevel = getCurFontLevel(context);
            float[] sysLevel = getSysLevel();
            // The cap applies only when the current level is above limitLevel and inside the
            // table. Example with the default table: fontScale 1.25 is level 5, so with limitLevel
            // 3 a size of 25 becomes 25 / 1.25 * 1.0 = 20.
            if (limitLevel > 0 && curFontLevel > limitLevel && curFontLevel > 0 && curFontLevel <= sysLevel.length) {
                float limitSize = (size / context.getResources().getConfiguration().fontScale) * sysLevel[limitLevel - 1];
                Log.d(TAG, "need limt font size, current sys level=" + curFontLevel + ", limit level=" + limitLevel + ", current size=" + size + ", limit size=" + limitSize);
                return limitSize;
            }
            return size;
        } catch (Exception e) {
            Log.e(TAG, "resetFontsizeIfneeded error=" + e.getMessage());
            return size;
        }
    }

    public static boolean resetFontsizeIfneeded(Context context, List<TextView> list, int limitLevel) {
        try {
            int curFontLevel = getCurFontLevel(context);
            float[] sysLevel = getSysLevel();
            if (limitLevel > 0 && curFontLevel > limitLevel && curFontLevel > 0 && curFontLevel <= sysLevel.length && list != null) {
                for (TextView textView : list) {
                    float textSize = textView.getTextSize() / context.getResources().getConfiguration().fontScale;
                    float limitSize = textSize * sysLevel[limitLevel - 1];
                    Log.d(TAG, "need limt font size, current sys level=" + curFontLevel + ", limit level=" + limitLevel + ", current size=" + textView.getTextSize() + ", limit size=" + limitSize);
                    // Pixels match getTextSize. A null entry
                    // throws into the catch, leaving earlier views resized and returning false.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitSize);
                }
                // Returns true only after every view was resized; false also covers the case where
                // no cap was needed.
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "resetFontsizeIfneeded error=" + e.getMessage());
        }
        return false;
    }

    public static float getLimitSize(Context context, int limitLevel, TextView textView) {
        try {
            int curFontLevel = getCurFontLevel(context);
            float[] sysLevel = getSysLevel();
            if (limitLevel > 0 && curFontLevel > limitLevel && curFontLevel > 0 && curFontLevel <= sysLevel.length && textView != null) {
                // Unlike the other methods, this divides by the table value for the current level
                // rather than by the live fontScale. Example: from level 6 (1.54) down to limit 3
                // (1.0), 30.8 px becomes 20 px.
                float textSize = (textView.getTextSize() / sSysFontLevel[curFontLevel - 1]) * sSysFontLevel[limitLevel - 1];
                Log.d(TAG, "need limt font size222, current sys level=" + curFontLevel + ", limit level=" + limitLevel + ", current size=" + textView.getTextSize() + ", limit size=" + textSize);
                return textSize;
            }
        } catch (Exception e) {
            Log.e(TAG, "resetFontsizeIfneeded error=" + e.getMessage());
        }
        // When no cap applies, the view's own size is returned, and 1.0 is returned when there is
        // no view.
        if (textView != null) {
            return textView.getTextSize();
        }
        return 1.0f;
    }

    // 1-based font level matching the current font scale; the top level when the scale exceeds every level
    public static int getCurFontLevel(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        float[] sysLevel = getSysLevel();
        for (int i = 0; i < sysLevel.length; i++) {
            // Example with the default table: fontScale 1.0 stops at index 2 and gives level 3,
            // while 2.0 passes every entry and falls through to level 7.
            if (fontScale < sysLevel[i] + FONT_SCALE_THRESHLOD) {
                return i + 1;
            }
        }
        return sysLevel.length;
    }

    public static float[] getSysLevel() {
        float[] cached = sSysFontLevel;
        if (cached != null) {
            return cached;
        }
        try {
            // Only a non-null value is parsed, one float per semicolon-separated part. If a part
            // fails to parse, the exception lands in the catch, and the default table assigned
            // after it replaces the half-filled array.
            String systemProperties = getSystemProperties("persist.vivo.font_size_level");
            Log.d(TAG, "getSysLevel: " + systemProperties);
            if (systemProperties != null) {
                String[] split = systemProperties.split(";");
                sSysFontLevel = new float[split.length];
                for (int i = 0; i < split.length; i++) {
                    sSysFontLevel[i] = Float.parseFloat(split[i]);
                }
                return sSysFontLevel;
            }
        } catch (Exception e) {
            Log.e(TAG, "getSysLevel error=" + e.getMessage());
        }
        float[] defaultLevels = {0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};
        sSysFontLevel = defaultLevels;
        return defaultLevels;
    }

    public static String getSystemProperties(String key) {
        String value;
        try {
            Method declaredMethod = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
            declaredMethod.setAccessible(true);
            value = (String) declaredMethod.invoke(null, key);
        } catch (Exception e) {
            Log.e(TAG, "getSystemProperties exception, e = " + e.getMessage());
            value = null;
        }
        return value;
    }

    public static int getDisplayLevel(Context context) {
        // Stays -1 when the setting is absent.
        int level = -1;
        try {
            level = Settings.Secure.getInt(context.getContentResolver(), "vivo_settings_density_index");
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "getDisplayLevel exception, e = " + e.getMessage());
        }
        return level;
    }

    public static boolean isDisplayMaxLevel(Context context) {
        int displayLevel = getDisplayLevel(context);
        // Foldables count as maximum from index 3 and other devices from index 4; an absent
        // setting (-1) is never maximum.
        if (isFold()) {
            if (displayLevel < 3) {
                return false;
            }
        } else if (displayLevel < 4) {
            return false;
        }
        return true;
    }

    private static boolean isFold() {
        boolean foldable = false;
        try {
            Method declaredMethod = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType", new Class[0]);
            declaredMethod.setAccessible(true);
            foldable = "foldable".equals((String) declaredMethod.invoke(null, new Object[0]));
        } catch (Exception e) {
            Log.e(TAG, "isFold exception, e = " + e.getMessage());
        }
        return foldable;
    }

    public static boolean isMaxDisplay(Context context, int fontLevel) {
        // Requires both the display-size setting and the font level to reach their thresholds.
        return isDisplayMaxLevel(context) && getCurFontLevel(context) >= fontLevel;
    }

    private static float getDefaultDisplayDensity() {
        try {
            Method declaredMethod = Class.forName("com.android.settingslib.display.DisplayDensityUtils").getDeclaredMethod("getDefaultDisplayDensity", int.class);
            declaredMethod.setAccessible(true);
            // The single int argument is 0; a failure returns 0.0, which the caller treats as no
            // default density.
            return ((Number) declaredMethod.invoke(null, 0)).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    public static float getDisplayDensityFactor() {
        float defaultDisplayDensity = getDefaultDisplayDensity();
        if (defaultDisplayDensity != 0.0f) {
            // Ratio of current to default density, rounded to a whole number: 640 / 480 = 1.33
            // rounds to 1.0. Without a default density the factor is 1.0.
            return Math.round(Resources.getSystem().getConfiguration().densityDpi / defaultDisplayDensity);
        }
        return 1.0f;
    }
}
