package com.vivo.v5.extension.freescroll;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drag handle at the right edge of a web view. awakenScrollBars shows it for a while; a touch
 * that lands on it drags the page fast (FAST_SCROLL_FACTOR pixels of page per pixel of finger).
 */
public class FreeScrollHandler {
    private static final float FAST_SCROLL_FACTOR = 8f;
    private static final long SHOW_MS = 1500;

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();
    private final float thumbWidth;
    private final float thumbHeight;
    private ProxyExtensionListener listener;
    private long visibleUntil;
    private boolean dragging;
    private float thumbTop;
    private float lastY;

    FreeScrollHandler(View view) {
        this.view = view;
        float density = view.getResources().getDisplayMetrics().density;
        thumbWidth = 24 * density;
        thumbHeight = 48 * density;
        paint.setColor(0x80000000);
    }

    public void setListener(ProxyExtensionListener listener) {
        this.listener = listener;
    }

    public boolean awakenScrollBars(int startDelay, boolean invalidate) {
        long showFor = Math.max(0, startDelay) + SHOW_MS;
        visibleUntil = SystemClock.uptimeMillis() + showFor;
        view.postInvalidateDelayed(showFor);
        if (invalidate) {
            view.postInvalidateOnAnimation();
        }
        return true;
    }

    private boolean isVisible() {
        return dragging || SystemClock.uptimeMillis() < visibleUntil;
    }

    private void updateThumb() {
        float left = view.getScrollX() + view.getWidth() - thumbWidth;
        float top = view.getScrollY() + thumbTop;
        thumb.set(left, top, left + thumbWidth, top + thumbHeight);
    }

    /**
     * Returns true while the event belongs to a drag of the handle.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateThumb();
                if (isVisible() && thumb.contains(event.getX() + view.getScrollX(), event.getY() + view.getScrollY())) {
                    dragging = true;
                    lastY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                float dy = event.getY() - lastY;
                lastY = event.getY();
                thumbTop = Math.max(0, Math.min(view.getHeight() - thumbHeight, thumbTop + dy));
                int oldX = view.getScrollX();
                int oldY = view.getScrollY();
                view.scrollBy(0, (int) (dy * FAST_SCROLL_FACTOR));
                if (listener != null) {
                    listener.onFreeScrolled(view.getScrollX(), view.getScrollY(), oldX, oldY);
                }
                view.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                awakenScrollBars(0, true);
                return true;
            default:
                return dragging;
        }
    }

    public void draw(Canvas canvas) {
        if (!isVisible()) {
            return;
        }
        updateThumb();
        canvas.drawRoundRect(thumb, thumbWidth / 2, thumbWidth / 2, paint);
    }
}
