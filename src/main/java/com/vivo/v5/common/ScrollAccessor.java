package com.vivo.v5.common;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches View's hidden scroll members: the scroll factors and the raw scroll fields, which set
 * the scroll without onScrollChanged. A failed lookup gives 0 and changes nothing.
 */
public final class ScrollAccessor {
    private static Method verticalFactor;
    private static Method horizontalFactor;
    private static Field scrollX;
    private static Field scrollY;

    private ScrollAccessor() {
    }

    public static float getVerticalScrollFactor(View view) {
        try {
            if (verticalFactor == null) {
                verticalFactor = View.class.getDeclaredMethod("getVerticalScrollFactor");
                verticalFactor.setAccessible(true);
            }
            return (Float) verticalFactor.invoke(view);
        } catch (Exception e) {
            return 0f;
        }
    }

    public static float getHorizontalScrollFactor(View view) {
        try {
            if (horizontalFactor == null) {
                horizontalFactor = View.class.getDeclaredMethod("getHorizontalScrollFactor");
                horizontalFactor.setAccessible(true);
            }
            return (Float) horizontalFactor.invoke(view);
        } catch (Exception e) {
            return 0f;
        }
    }

    public static void setScrollXRaw(View view, int value) {
        try {
            if (scrollX == null) {
                scrollX = View.class.getDeclaredField("mScrollX");
                scrollX.setAccessible(true);
            }
            scrollX.setInt(view, value);
        } catch (Exception e) {
            // left unchanged
        }
    }

    public static void setScrollYRaw(View view, int value) {
        try {
            if (scrollY == null) {
                scrollY = View.class.getDeclaredField("mScrollY");
                scrollY.setAccessible(true);
            }
            scrollY.setInt(view, value);
        } catch (Exception e) {
            // left unchanged
        }
    }
}
