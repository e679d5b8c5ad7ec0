/*
 * Resource lookups that return 0 or null instead of throwing when the context is null, the id is 0
 * or -1, or the lookup itself fails.
 */
package com.torviria.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ResourceUtils {
    public static int getColor(Context context, int resId) {
        if (context == null) {
            return 0;
        }
        try {
            return !isValidResId(resId) ? 0 : ContextCompat.getColor(context, resId);
        } catch (Exception unused) {
            return 0;
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        if (context == null) {
            return null;
        }
        try {
            if (!isValidResId(resId)) {
                return null;
            }
            return ContextCompat.getDrawable(context, resId);
        } catch (Exception unused) {
            return null;
        }
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        if (context == null) {
            return 0;
        }
        try {
            if (!isValidResId(resId)) {
                return 0;
            }
            // Pixel size as rounded by Resources; 0 on any failure.
            return context.getResources().getDimensionPixelSize(resId);
        } catch (Exception unused) {
            return 0;
        }
    }

    public static boolean isValidResId(int resId) {
        return (resId == 0 || resId == -1) ? false : true;
    }
}
