package com.torviria.util;

import android.content.Context;

import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

public class LayoutUtils {
    public static boolean isScreenOrientationPortrait(Context context) {
        // 1 is Configuration.ORIENTATION_PORTRAIT. Landscape and undefined both give false.
        if (context.getResources().getConfiguration().orientation == 1) {
            return true;
        }
        return false;
    }

    public static boolean isRtl(Context context) {
        if (context == null) {
            return false;
        }
        int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
        // 1 is View.LAYOUT_DIRECTION_RTL.
        return layoutDirection == 1;
    }

    public static boolean isRtl() {
        // Uses the default locale, not a context's configuration.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }
}
