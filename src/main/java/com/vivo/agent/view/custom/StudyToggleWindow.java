package com.vivo.agent.view.custom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.executor.skill.StudyRecordCallback;

/**
 * Small overlay window shown while a skill is being learned: a tip line and a button that stops
 * the learning. The recorder asks whether a touch falls inside it (containsPoint) or whether its
 * button is held (isPressed), so that touches on the window itself are not recorded.
 */
public class StudyToggleWindow {
    private final Context context;
    private final WindowManager windowManager;
    private final LinearLayout rootView;
    private final TextView tipView;
    private final WindowManager.LayoutParams layoutParams;
    /**
     * The window lives on the main thread: the recorder calls in from its worker thread, which it
     * quits when learning stops.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private StudyRecordCallback callback;
    private volatile boolean shown = false;
    private volatile boolean pressed = false;

    public StudyToggleWindow(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        tipView = new TextView(context);
        rootView.addView(tipView);
        Button toggle = new Button(context);
        toggle.setText(R.string.study_toggle_stop);
        toggle.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                pressed = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                pressed = false;
            }
            return false;
        });
        toggle.setOnClickListener(v -> {
            if (callback != null) {
                callback.stopSkillLearning();
            }
        });
        rootView.addView(toggle);
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.END;
    }

    public void setCallback(StudyRecordCallback callback) {
        this.callback = callback;
    }

    public void show() {
        mainHandler.post(() -> {
            if (!shown) {
                tipView.setText(null);
                windowManager.addView(rootView, layoutParams);
                shown = true;
            }
        });
    }

    public void hide() {
        mainHandler.post(() -> {
            if (shown) {
                windowManager.removeView(rootView);
                shown = false;
                pressed = false;
            }
        });
    }

    /** Shows msg as the tip line; with refreshImageOnly the current tip stays. */
    public void showTip(String msg, boolean refreshImageOnly) {
        if (!refreshImageOnly) {
            mainHandler.post(() -> tipView.setText(msg));
        }
    }

    public void showToast(String msg) {
        mainHandler.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public boolean isPressed() {
        return pressed;
    }

    /** Whether the screen point (x, y) falls inside the shown window. */
    public boolean containsPoint(int x, int y) {
        if (!shown) {
            return false;
        }
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        Rect bounds = new Rect(location[0], location[1],
                location[0] + rootView.getWidth(), location[1] + rootView.getHeight());
        return bounds.contains(x, y);
    }
}
