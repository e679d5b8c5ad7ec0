package com.vivo.agent.floatwindow.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.vivo.agent.app.AgentApplication;

/**
 * Window params of the min float window: a translucent overlay as large as the display, laid out
 * from the bottom. Its width and height follow the display, so width > height means landscape.
 */
public class MinFloatWindowLayoutParams extends WindowManager.LayoutParams {
    private final int winStyle;

    public MinFloatWindowLayoutParams(int winStyle) {
        this.winStyle = winStyle;
    }

    public void initialization() {
        format = PixelFormat.TRANSLUCENT;
        flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Keyboard styles take input, the others let it pass to the app below.
        if (!FloatViewUtils.isKeyboardStyle(winStyle)) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // The same raw window types as the lock background: one up to Android 10, another above.
        type = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? 2014 : 2017;
        gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        x = 0;
        y = 0;
        setTitle("MinFloatWindow");
        updateLocation(null);
    }

    /**
     * Sizes the window to the display. A given orientation (1 portrait, 2 landscape) puts the
     * longer side accordingly; null takes the display as it is now.
     */
    public void updateLocation(Integer orientation) {
        Context context = AgentApplication.getAppContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (orientation == null) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } else if (orientation == 2) {
            width = longSide;
            height = shortSide;
        } else {
            width = shortSide;
            height = longSide;
        }
    }
}
