/*
 * Resizes an activity's content view to the part of the window left visible, so a soft keyboard
 * does not cover it. attach registers a global layout listener on the first child of the content
 * frame. On each layout pass the visible frame's bottom is compared with the last one seen, and
 * the view's layout height is reset only when that bottom changes. hasNavigationBar is a separate
 * static check: it reads a framework boolean resource, then lets the qemu.hw.mainkeys system
 * property, read through reflection, override it.
 */
package com.vivo.agent.business.chatmode.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.business.chatmode.activity.ChatCatGameActivity;

import java.lang.reflect.Method;

/**
 * 键盘高度适配
 */
public class ScreenHeightAdjuster {
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    private Activity activity;
    /**
     * Starts at 0, so the first layout pass with any nonzero visible bottom always runs the
     * adjustment.
     */
    private int lastVisibleBottom;

    /**
     * The instance is kept alive only by the listener it registers. This must run after the
     * activity's content view is set, because the constructor reads child 0 of
     * android.R.id.content.
     */
    public static void attach(Activity activity) {
        new ScreenHeightAdjuster(activity);
    }

    private ScreenHeightAdjuster(Activity activity) {
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustHeight();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    private void adjustHeight() {
        int visibleBottom = getVisibleBottom();
        // Setting the height calls requestLayout, which starts another layout pass and calls this
        // method again. The comparison ends that loop, because the visible bottom is the same on
        // the second call.
        if (visibleBottom != lastVisibleBottom) {
            int screenHeight;
            screenHeight = contentView.getRootView().getHeight();
            // Checks the app's current activity, which is not necessarily the one this adjuster
            // was attached to. Every other activity always gets the full root height.
            if (AgentApplication.getCurrentActivity() instanceof ChatCatGameActivity) {
                // Example: root height 2400 and visible bottom 1500 give a keyboard height of 900,
                // so the content height becomes 1500. With no keyboard the bottom reaches 2400,
                // the difference is 0, and the full 2400 is used.
                int keyboardHeight = screenHeight - visibleBottom;
                if (keyboardHeight > 0) {
                    contentLayoutParams.height = screenHeight - keyboardHeight;
                } else {
                    contentLayoutParams.height = screenHeight;
                }
            } else {
                contentLayoutParams.height = screenHeight;
            }
            contentView.requestLayout();
            lastVisibleBottom = visibleBottom;
        }
    }

    private int getVisibleBottom() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }
    /**
     * A null context gives false. If the resource is missing (id 0), the starting value is false.
     * The property "1" forces false and "0" forces true. Any other value, or any exception thrown
     * by the reflection, leaves the resource value in place.
     */
    public static boolean hasNavigationBar(Context context) {
        if (context == null) {
            return false;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigation = false;
        if (id > 0) {
            hasNavigation = resources.getBoolean(id);
        }
        try {
            Class<?> semClass = Class.forName("android.os.SystemProperties");
            Method get = semClass.getMethod("get", String.class);
            String sNavBarOverride = (String) get.invoke(semClass, "qemu.hw.mainkeys");
            if ("1".equals(sNavBarOverride)) {
                hasNavigation = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNavigation = true;
            }
        } catch (Exception e) {
        }
        return hasNavigation;
    }
}
