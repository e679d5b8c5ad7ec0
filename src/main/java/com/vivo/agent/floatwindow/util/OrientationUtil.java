package com.vivo.agent.floatwindow.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import com.vivo.agent.base.app.BaseApplication;

/**
 * The orientation of the screen.
 */
public class OrientationUtil {

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getOrientation() {
        return BaseApplication.Companion.getAppContext().getResources().getConfiguration().orientation;
    }

    public static boolean isLandscape() {
        return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The display is turned by 90 or 270 degrees. */
    public static boolean isRotated90() {
        WindowManager windowManager = (WindowManager) BaseApplication.Companion.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        int rotation = windowManager.getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }
}
