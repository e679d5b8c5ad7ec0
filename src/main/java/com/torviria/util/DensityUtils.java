/*
 * Converts dp and sp into whole pixels: dp uses the system display density and rounds, sp uses the
 * context's font-scaled density and rounds half up.
 */
package com.torviria.util;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtils {
    public static int dp2Px(float dp) {
        return Math.round(Resources.getSystem().getDisplayMetrics().density * dp);
    }

    public static int sp2px(Context context, float sp) {
        return (int) ((sp * context.getResources().getDisplayMetrics().scaledDensity) + 0.5f);
    }
}
