package com.vivo.agent.common;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The press feedback of tappable views: a pressed view shrinks a little and dims, and comes back
 * when released. Built on a view with a click listener, it gives that view the feedback and calls
 * the listener on a tap; press and release serve views that handle their own touches.
 */
public class ViewPressEffect {
    private static final float PRESSED_SCALE = 0.95f;
    private static final float PRESSED_ALPHA = 0.6f;
    private static final long DURATION = 100L;

    /** The tap listener of a view with press feedback. */
    public interface OnPressClickListener extends View.OnClickListener {
    }

    /** The feedback on view, and clickListener told of each tap. */
    @SuppressLint("ClickableViewAccessibility")
    public ViewPressEffect(View view, View.OnClickListener clickListener) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    press(v);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    release(v);
                    break;
                default:
                    break;
            }
            return false;
        });
        view.setOnClickListener(clickListener);
    }

    public static void press(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).alpha(PRESSED_ALPHA).setDuration(DURATION).start();
    }

    public static void release(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(DURATION).start();
    }
}
