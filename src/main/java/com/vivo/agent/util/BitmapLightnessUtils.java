package com.vivo.agent.util;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

/**
 * Tells whether a cover image is light or dark, so a media card can pick a window style that keeps
 * its text readable. Lightness: 0 light, 1 dark, 2 unknown.
 */
public class BitmapLightnessUtils {
    public static final int LIGHT = 0;
    public static final int DARK = 1;
    public static final int UNKNOWN = 2;

    public interface PaletteListener {
        void onSuccess(Palette palette);

        void onError(Exception e);
    }

    /** Builds the palette of the given region of the bitmap in the background. */
    public static void getLightnessAsync(Bitmap bitmap, int left, int top, int right, int bottom,
            PaletteListener listener) {
        try {
            Palette.from(bitmap).setRegion(left, top, right, Math.min(bottom, bitmap.getHeight()))
                    .generate(palette -> {
                        if (listener != null) {
                            listener.onSuccess(palette);
                        }
                    });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /** Lightness of the palette's dominant colour. */
    public static int getLightness(Palette palette) {
        if (palette == null) {
            return UNKNOWN;
        }
        Palette.Swatch swatch = palette.getDominantSwatch();
        if (swatch == null) {
            return UNKNOWN;
        }
        return swatch.getHsl()[2] >= 0.5f ? LIGHT : DARK;
    }
}
