package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.view.View;

/**
 * Whether a content view can still scroll towards a side, and the screen size.
 */
public final class ViewScrollUtils {
    private ViewScrollUtils() {
    }

    /** The content can scroll towards its top. */
    public static boolean canScrollUp(View view) {
        return view != null && view.canScrollVertically(-1);
    }

    /** The content can scroll towards its bottom. */
    public static boolean canScrollDown(View view) {
        return view != null && view.canScrollVertically(1);
    }

    /** The content can scroll towards its left edge. */
    public static boolean canScrollLeft(View view) {
        return view != null && view.canScrollHorizontally(-1);
    }

    /** The content can scroll towards its right edge. */
    public static boolean canScrollRight(View view) {
        return view != null && view.canScrollHorizontally(1);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
