/*
 * Caps TextView text sizes when the system font scale goes past a given level. The level table is
 * a list of scale factors read once from a system property as semicolon-separated floats through a
 * reflective SystemProperties.get; a built-in seven-entry table is used otherwise, and either one
 * is cached in a static. The system level is the 1-based index of the first entry the current
 * fontScale does not exceed. limitFontSize divides each view's pixel size by fontScale and
 * multiplies it by the entry for the limit level.
 */
package com.torviria.widget.guide.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: FontScaleUtils
 * @Description: 处理字体问题
 */
public class FontScaleUtils {
    /**
     * Filled on the first getFontScaleLevels call and never refreshed after that.
     */
    private static float[] fontSizeLevels;

    public static boolean limitTextViewFontSize(Context context, TextView textView, int resId) {
        if (textView != null) {
            List<TextView> textViews = new ArrayList<>();
            textViews.add(textView);
            return limitFontSize(context, textViews, resId);
        }
        return false;
    }

    /**
     * @Title: limitFontSize
     * @Description: 当系统字体等级超过限制等级时, 把文本字体大小限制到该等级对应的大小.
     *
     * @return boolean 是否做了限制
     */
    public static boolean limitFontSize(Context context, List<TextView> textViews, int resId) {
        try {
            int sysLevel = getSystemFontLevel(context);
            float[] fontLevels = getFontScaleLevels();
            // resId is treated as a 1-based level, and limiting happens only when the system level
            // is above it. For example, with the default table, fontScale 1.54 gives level 6; with
            // resId 4, 20 px text becomes 20 / 1.54 × 1.12 ≈ 14.55 px. Since resId < sysLevel ≤
            // length, the index resId - 1 stays in range.
            if ( resId > 0 && sysLevel > resId && sysLevel > 0 && sysLevel <= fontLevels.length && textViews != null) {
                float systemTextSize;
                for (TextView textView : textViews) {
                    // getTextSize already includes fontScale, so dividing removes it before the
                    // level's factor is applied.
                    systemTextSize = textView.getTextSize()/context.getResources().getConfiguration().fontScale;
                    float limitSize = systemTextSize * fontLevels[resId - 1];
                    GuideLog.logDebug("need limt font size, current sys level = " + sysLevel + ", limit level = " + resId + ", current size = " + textView.getTextSize() + ", limit size = " + limitSize);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitSize);
                }
                return true;
            }
        } catch (Exception e) {
            // Any exception, such as a null entry in the list, leaves the remaining views
            // unchanged and returns false.
            GuideLog.logError("resetFontsizeIfneeded error = " + e.getMessage());
        }
        return false;
    }

    private static int getSystemFontLevel(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        float[] fontSizeLevels = getFontScaleLevels();
        for (int i = 0; i < fontSizeLevels.length; i++) {
            // The 0.001 margin absorbs float error, so fontScale 1.0 matches the 1.0 entry and
            // gives level 3 with the default table.
            if (fontScale < fontSizeLevels[i] + 0.001f) {
                return i + 1;
            }
        }
        // A scale above every entry also yields 3.
        return 3;
    }

    public static float[] getFontScaleLevels() {
        if (fontSizeLevels != null) {
            return fontSizeLevels;
        }
        try {
            String levelStr = getSystemProperty("persist.vivo.font_size_level");
            GuideLog.logDebug("getSysLevel: " + levelStr);
            // A null property comes from a failed reflective lookup. If any entry fails to parse,
            // the catch falls through to the default table, which replaces the partly filled
            // array.
            if (levelStr != null) {
                String[] levelStrs = levelStr.split(";");
                fontSizeLevels = new float[levelStrs.length];
                for (int i = 0; i < levelStrs.length; i++) {
                    fontSizeLevels[i] = Float.parseFloat(levelStrs[i]);
                }
                return fontSizeLevels;
            }
        } catch (Exception e) {
            GuideLog.logError("getSysLevel error = " + e.getMessage());
        }
        fontSizeLevels = new float[]{0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};
        return fontSizeLevels;
    }

    public static String getSystemProperty(String key) {
        try {
            // Reaches the hidden SystemProperties class by reflection; any failure is logged and
            // gives null.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[]{String.class};
            Method getter = SystemProperties.getDeclaredMethod("get", paramTypes);
            getter.setAccessible(true);
            //Parameters
            Object[] params = new Object[]{key};
            return (String) getter.invoke(null, params);
        } catch (Exception e) {
            GuideLog.logError("getSystemProperties exception, e = " + e.getMessage());
        }
        return null;
    }
}
