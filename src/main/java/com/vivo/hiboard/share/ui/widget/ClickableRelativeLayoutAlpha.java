/*
 * Gives a RelativeLayout press feedback by fading it to 30% opacity while it is touched and back
 * to full opacity when the touch ends, while keeping the parent class's normal click handling.
 */
package com.vivo.hiboard.share.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ClickableRelativeLayoutAlpha extends RelativeLayout {
    public ClickableRelativeLayoutAlpha(Context context) {
        this(context, null);
    }

    public ClickableRelativeLayoutAlpha(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableRelativeLayoutAlpha(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ClickableRelativeLayoutAlpha(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves and secondary-finger events fall through unchanged; handling cancel means the view
        // does not stay dim when a parent intercepts the gesture, and returning the super result
        // lets clicks still fire.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.3f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1.0f);
                break;
        }
        return super.onTouchEvent(event);
    }
}
