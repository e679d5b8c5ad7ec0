package com.vivo.agent.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.agent.base.app.BaseApplication;

/**
 * 显示Toast的封装类,请尽量使用该封装类进行Toast的显示.
 */
public class ToastUtils {
    /**
     * Shared view for the lock-screen toast. It is inflated once and reused across calls.
     */
    private static View toastView;
    private static TextView toastMessageView;

    /**
     * 显示Toast.
     */
    public static void showToast(final Context context, final CharSequence text, final int duration) {
        showToastOnMainThread(context, text, duration);
    }

    /**
     * 显示Toast.
     */
    public static void showToast(final Context context, final int textResId, final int duration) {
        // The string is resolved on the caller's thread before the post.
        showToastOnMainThread(context, context.getString(textResId), duration);
    }

    /**
     * Unlike showToast, a call off the main thread is logged and dropped, not posted. ratio is a
     * fraction of the screen height measured from the top. For example, 0.25 on a 2400 px screen
     * gives y = 600.
     */
    public static void showToastByVerticalRatio(String text, int duration, float ratio) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.i("ToastManager", "toast from thread!!!!");
        } else {
            try {
                // This clears only the lock-screen window view. Earlier Toast objects are not
                // cancelled.
                hideToast();
                Toast toast = Toast.makeText(BaseApplication.Companion.getAppContext(), text, duration);
                toast.setGravity(Gravity.TOP, 0, (int) (DensityUtils.getScreenHeight(BaseApplication.Companion.getAppContext()) * ratio));
                toast.show();
            } catch (Exception e2) {
                LogUtils.e("ToastManager", "showToastByVerticalRatio " + e2);
            }
        }
    }

    /**
     * 在主线程显示Toast.
     */
    private static void showToastOnMainThread(final Context context, final CharSequence text, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.i("ToastUtils", "toast from thread!!!!");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        showToastNow(context, text, duration);
                    } catch (Exception e2) {
                        LogUtils.e("ToastManager", "showToastNewly " + e2);
                    }
                }
            });
            return;
        }
        showToastNow(context, text, duration);
    }

    private static void showToastNow(Context context, CharSequence text, int duration) {
        // Rechecked so this path cannot touch UI from a worker thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.i("ToastManager", "toast from thread!!!!");
        } else {
            try {
                hideToast();
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            } catch (Exception e2) {
                LogUtils.e("ToastManager", "realyShowToast " + e2);
            }
        }
    }

    public static void hideToast() {
        dismissToast();
    }

    private static void dismissToast() {
        try {
            if (toastView != null) {
                if (toastView.isAttachedToWindow()) {
                    WindowManager windowManager = (WindowManager) toastView.getContext().getSystemService(Context.WINDOW_SERVICE);
                    // The view's tag holds the pending hide runnable. Removing it stops a stale
                    // hide from firing after the view is re-added.
                    toastView.removeCallbacks((Runnable) toastView.getTag());
                    windowManager.removeViewImmediate(toastView);
                }
            }
        } catch (Exception e2) {
            LogUtils.e("ToastManager", "hideToastNewly " + e2);
        }
    }

    /**
     * 锁屏时显示Toast
     */
    public static void showToastByLockScreen(Context context, CharSequence text, int duration) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (toastView == null) {
            toastView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ReflectionUnit.getLayoutResId("transient_notification"), null);
            toastMessageView = (TextView) toastView.findViewById(ReflectionUnit.getIdResId("message"));
        } else {
            // On reuse, cancel the old timer and detach before re-adding. Adding an attached view
            // again would fail.
            toastView.removeCallbacks((Runnable) toastView.getTag());
            if (toastView.isAttachedToWindow()) {
                windowManager.removeViewImmediate(toastView);
            }
        }
        toastMessageView.setText(text);
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.height = -2;
        layoutParams.width = -2;
        layoutParams.format = -3;
        layoutParams.windowAnimations = ReflectionUnit.getStyleResId("Animation_Toast");
        layoutParams.type = 2010;
        layoutParams.setTitle("vtouch");
        layoutParams.flags = 152;
        layoutParams.y = context.getResources().getDimensionPixelSize(ReflectionUnit.getDimenResId("toast_y_offset"));
        layoutParams.gravity = context.getResources().getInteger(ReflectionUnit.getIntegerResId("config_toastDefaultGravity"));
        try {
            // Only IllegalStateException is caught, and the hide runnable is still scheduled
            // either way.
            windowManager.addView(toastView, layoutParams);
        } catch (IllegalStateException e2) {
            LogUtils.e("ToastManager", "showToastByLockScreen " + e2);
        }
        Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (toastView.isAttachedToWindow()) {
                    windowManager.removeView(toastView);
                }
            }
        };
        // Stored on the view so dismissToast and the next call can cancel it.
        toastView.setTag(hideRunnable);
        toastView.postDelayed(hideRunnable, (long) duration);
    }
}
