package com.vivo.v5.compat;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * The frame's own view behaviour, which the core calls instead of its overrides.
 */
public interface IView {
    boolean super_onHoverEvent(MotionEvent event);

    boolean super_onTouchEvent(MotionEvent event);

    void super_onDraw(Canvas canvas);
}
