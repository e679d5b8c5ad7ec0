package com.vivo.agent.base.util;

/**
 * dp to pixels on the app's own display metrics; see DensityUtils.
 */
public class DpUtils {
    public static int dpToPx(float dp) {
        return DensityUtils.dpToPxDefault(dp);
    }
}
