package com.vivo.agent.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.vivo.agent.base.app.BaseApplication;

/**
 * Screen and size helpers of the app; joins com.torviria.util.DensityUtils (dp2Px, sp2px).
 */
public class DensityUtils extends com.torviria.util.DensityUtils {

    private static Context appContext() {
        return BaseApplication.Companion.getContext();
    }

    private static DisplayMetrics metrics(Context context) {
        if (context == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPxWithContext(float dp, Context context) {
        return dpToPx(context, dp);
    }

    public static int dpToPxDefault(float dp) {
        return dpToPx(appContext(), dp);
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    private static int getDimenByName(Context context, String name) {
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimenByName(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimenByName(context, "navigation_bar_height");
    }

    /**
     * Height the navigation bar adds below the app area: real height minus usable height.
     */
    public static int getNavigationExtraHeight() {
        Context context = appContext();
        int extra = getRealScreenHeight(context) - getScreenHeight(context);
        return Math.max(extra, 0);
    }

    public static int getTaskBarHeight() {
        return getDimenByName(appContext(), "taskbar_frame_height");
    }

    private static Display display(Context context) {
        if (context == null) {
            return null;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm == null ? null : wm.getDefaultDisplay();
    }

    public static int getRealScreenHeight(Context context) {
        Display display = display(context);
        if (display == null) {
            return metrics(context).heightPixels;
        }
        Point point = new Point();
        display.getRealSize(point);
        return point.y;
    }

    public static int getRealScreenWidth(Context context) {
        Display display = display(context);
        if (display == null) {
            return metrics(context).widthPixels;
        }
        Point point = new Point();
        display.getRealSize(point);
        return point.x;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /**
     * The shorter side in landscape, so layouts sized for portrait width keep their size.
     */
    public static int getScreenWidthCompat(Context context) {
        return Math.min(getRealScreenWidth(context), getRealScreenHeight(context));
    }

    /**
     * Puts the app's density back to the system's one (after a display-size change).
     */
    public static void resetDensity() {
        Context context = appContext();
        if (context == null) {
            return;
        }
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics app = context.getResources().getDisplayMetrics();
        app.density = system.density;
        app.densityDpi = system.densityDpi;
        app.scaledDensity = system.scaledDensity;
    }
}
