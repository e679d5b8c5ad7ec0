/*
 * Supplies a typeface looked up by family name, plus one-line helpers that hand a TextView and a
 * fixed weight number to VarFontUtils.setFontWeightDefault.
 */
package com.vivo.agent.base.util;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 字重设置，影响字体粗细
 *
 */

public class FontsUtils {

    public static Typeface getHyQiHeiTypeface() {
        Typeface typeface;
        try {
            // An exception while creating the typeface is logged and null is returned, so callers
            // must handle null.
            typeface = Typeface.create("HYQiHei-60", Typeface.NORMAL);
        } catch (Exception ex) {
            LogUtils.error("FontsUtil", ex.toString());
            typeface = null;
        }
        return typeface;
    }

    public static void applyFontWeight55(TextView view) {
        // Each helper in this class passes the number in its own name, unchanged, as the weight.
        VarFontUtils.setFontWeightDefault(view, 55);
    }

    public static void applyFontWeight75(TextView view) {
        VarFontUtils.setFontWeightDefault(view, 75);
    }

    public static void applyFontWeight70(TextView view) {
        VarFontUtils.setFontWeightDefault(view, 70);
    }

    public static void applyFontWeight65(TextView view) {
        VarFontUtils.setFontWeightDefault(view, 65);
    }

    public static void applyFontWeight60(TextView view) {
        VarFontUtils.setFontWeightDefault(view, 60);
    }

    public static void applyFontWeight80(TextView view) {
        VarFontUtils.setFontWeightDefault(view, 80);
    }
}
