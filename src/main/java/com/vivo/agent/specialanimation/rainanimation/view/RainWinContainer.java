package com.vivo.agent.specialanimation.rainanimation.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewListener;
import com.vivo.agent.commonbusiness.floatview.view.FloatViewContainer;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.specialanimation.rainanimation.callback.AnimationListener;
import com.vivo.agent.specialanimation.rainanimation.viewmodel.RainDateChecker;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;

/**
 * Float view type 2: 7 s of raining bitmaps over the screen. Shown with a "bitmap" (the chat topic's
 * atmosphere image) or with a trigger word "content" and an optional set "number" (the H5 rainView
 * call); a time word rains only on the dates that rain_animation_words_time gives it.
 */
public class RainWinContainer extends FloatViewContainer implements AnimationListener {
    private static final String TAG = "RainWinContainer";

    private final Context context;
    private final WindowManager windowManager;
    private final RainDateChecker dateChecker = new RainDateChecker(this);
    private RainView rainView;
    private FloatViewListener listener;

    public RainWinContainer() {
        context = DisplayManager.getDisplayContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void showFloatView(HashMap params) {
        if (params == null || rainView != null) {
            return;
        }
        RainView view;
        Object bitmap = params.get("bitmap");
        if (bitmap instanceof Bitmap) {
            view = new RainView(context, (Bitmap) bitmap);
        } else {
            String content = String.valueOf(params.get("content"));
            if (isTimeWord(content) && !dateChecker.matchesTimeWord(params)) {
                LogUtils2.i(TAG, "not the date of " + content);
                return;
            }
            Object number = params.get("number");
            view = new RainView(context, content, number instanceof Number ? ((Number) number).intValue() : -1);
        }
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.format = PixelFormat.TRANSPARENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.type = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? 2014 : 2017;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.addView(view, windowParams);
        rainView = view;
        view.startAnimation();
    }

    private boolean isTimeWord(String content) {
        for (String item : context.getResources().getStringArray(R.array.rain_animation_words_time)) {
            if (item.split("\\|")[0].equals(content)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void removeFloatView(HashMap params) {
        if (rainView == null) {
            return;
        }
        RainView view = rainView;
        rainView = null;
        // Not release(): that recycles the given bitmap, which the chat shows again on its next toggle.
        view.stopAnimation();
        windowManager.removeView(view);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public boolean isFloatViewShowing(HashMap params) {
        return rainView != null;
    }

    @Override
    public void setFloatViewListener(FloatViewListener listener) {
        this.listener = listener;
    }

    @Override
    public Bundle getFloatViewData(String name, HashMap params) {
        return null;
    }
}
