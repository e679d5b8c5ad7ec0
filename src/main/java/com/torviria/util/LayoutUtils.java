/*
 * Reads screen orientation and layout direction from a context's configuration or, when no context
 * is given, from the default locale.
 */
package com.torviria.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

public class LayoutUtils {
    public static boolean isScreenOrientationPortrait(Context context) {
        // Landscape and undefined both give false.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    public static boolean isRtl(Context context) {
        // A null context counts as left-to-right.
        if (context == null) {
            return false;
        }
        int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtl() {
        // The value 1 equals View.LAYOUT_DIRECTION_RTL; only the default locale decides here, not
        // any configuration.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }
}
