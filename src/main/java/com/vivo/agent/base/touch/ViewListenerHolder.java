/*
 * Gives a view a pressed look by lowering its alpha while it is touched, and delivers a click on
 * every finger lift. The touch listener records the down point and delays the dimming by 60 ms
 * through pressAlphaTask. It cancels the dimming once the finger moves more than 10 px, and on
 * lift it restores full alpha 150 ms later through releaseAlphaTask. alphaPending records whether
 * the dimming task is still queued.
 */
package com.vivo.agent.base.touch;

import android.view.MotionEvent;
import android.view.View;

public class ViewListenerHolder {

    private View view;
    private RightTextClickListener clickCallback;
    private TouchCallback touchCallback;

    private float pressedAlpha;
    private String tag = "ViewListenerWithBgChange";

    /**
     * True only while pressAlphaTask is posted and has not yet run.
     */
    private boolean alphaPending = false;

    private float downX;
    private float downY;

    private boolean disabled = false;

    public ViewListenerHolder(View view, RightTextClickListener clickListener) {
        this.view = view;
        this.clickCallback = clickListener;
        initTouchListener();
    }

    private void initTouchListener() {
        // Default dimmed alpha; useStrongPressAlpha raises it to 0.6, which also affects any
        // dimming that has not yet run.
        pressedAlpha = 0.3f;
        view.setOnTouchListener(touchListener);
    }

    public void useStrongPressAlpha() {
        pressedAlpha = 0.6f;
    }

    private void setPressed(boolean pressed) {
        if (pressed) {
            if (!alphaPending) {
                alphaPending = true;
                view.postDelayed(pressAlphaTask, 60L);
            }
        } else {
            if (alphaPending) {
                alphaPending = false;
                view.removeCallbacks(pressAlphaTask);
            }

            // Alpha is reset even when no task was pending, which undoes a dimming that already
            // happened.
            view.setAlpha(1f);
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (disabled) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    setPressed(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX();
                    float moveY = event.getY();
                    // A stored zero counts as no down point, so the first move becomes the
                    // reference; a real touch at coordinate 0 is treated the same way.
                    if (0f == downX) {
                        downX = moveX;
                    }
                    if (0f == downY) {
                        downY = moveY;
                    }
                    float deltaX = Math.abs(moveX - downX);
                    float deltaY = Math.abs(moveY - downY);
                    if (deltaX > 10 || deltaY > 10) {
                        setPressed(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The click fires on each lift whatever the movement. Example: down at 0 ms
                    // and up at 20 ms; the view dims at 60 ms and returns to full alpha at 170 ms,
                    // so a quick tap still shows feedback.
                    view.postDelayed(releaseAlphaTask, 150);
                    if (clickCallback != null) {
                        clickCallback.onClick(v);
                    }
                    downX = 0f;
                    downY = 0f;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    downX = 0f;
                    downY = 0f;
                    break;
            }
            if (null != touchCallback) {
                touchCallback.onTouch(v, event);
            }
            // Returning true consumes every event while enabled, so the view's own touch handling
            // does not receive them.
            return true;
        }
    };

    private Runnable pressAlphaTask = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.setAlpha(pressedAlpha);
                alphaPending = false;
            }
        }
    };

    private Runnable releaseAlphaTask = new Runnable() {
        @Override
        public void run() {
            if (alphaPending) {
                alphaPending = false;
                view.removeCallbacks(pressAlphaTask);
            }
            if (view != null) {
                view.setAlpha(1f);
            }
        }
    };

    public interface RightTextClickListener {
        void onClick(View view);
    }

    public interface TouchCallback {
        void onTouch(View v, MotionEvent event);
    }
}
