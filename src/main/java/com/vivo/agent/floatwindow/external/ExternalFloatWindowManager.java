package com.vivo.agent.floatwindow.external;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.util.LogUtils2;

/**
 * A float window shown for another app over the screen. It goes away when the assistant's own
 * float window opens or a new recognition starts.
 */
public class ExternalFloatWindowManager {
    private static final String TAG = "ExternalFloatWindowManager";
    private static volatile ExternalFloatWindowManager sInstance;

    private View windowView;

    public static ExternalFloatWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (ExternalFloatWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new ExternalFloatWindowManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void show(View view, WindowManager.LayoutParams params) {
        remove();
        try {
            windowManager().addView(view, params);
            windowView = view;
        } catch (RuntimeException e) {
            LogUtils2.e(TAG, "addView failed", e);
        }
    }

    public synchronized boolean isShowing() {
        return windowView != null && windowView.isAttachedToWindow();
    }

    public boolean isWindowShowing() {
        return isShowing();
    }

    public synchronized void remove() {
        if (windowView != null) {
            try {
                windowManager().removeViewImmediate(windowView);
            } catch (RuntimeException e) {
                LogUtils2.e(TAG, "removeView failed", e);
            }
            windowView = null;
        }
    }

    public void hideFloatWindow() {
        remove();
    }

    private static WindowManager windowManager() {
        return (WindowManager) BaseApplication.Companion.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
