package com.vivo.agent.caption.window.setting;

import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.vivo.agent.app.AgentApplication;

/**
 * Window params of the caption setting window: a translucent overlay as large as the display that
 * is told of touches outside it. On a rotation or fold change the size follows the display.
 */
public class CaptionSettingWindowLayoutParams extends WindowManager.LayoutParams {

    public void initialization() {
        type = TYPE_APPLICATION_OVERLAY;
        format = PixelFormat.TRANSLUCENT;
        flags = FLAG_HARDWARE_ACCELERATED | FLAG_NOT_FOCUSABLE | FLAG_WATCH_OUTSIDE_TOUCH
                | FLAG_LAYOUT_NO_LIMITS | FLAG_LAYOUT_IN_SCREEN;
        gravity = Gravity.TOP | Gravity.START;
        x = 0;
        y = 0;
        setTitle("CaptionSettingWindow");
        updateSize();
    }

    /** True when the size changed and the window needs a new layout. */
    public boolean onScreenOrientationChanged() {
        return updateSize();
    }

    public boolean onFoldStateChanged() {
        return updateSize();
    }

    private boolean updateSize() {
        DisplayMetrics metrics = AgentApplication.getAppContext().getResources().getDisplayMetrics();
        boolean changed = width != metrics.widthPixels || height != metrics.heightPixels;
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        return changed;
    }
}
