package com.vivo.agent.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that tells whether the user's finger is on it, so a scroll can be told apart
 * from a fling that follows.
 */
public class NestedScrollViewWithStatus extends NestedScrollView {
    private boolean touching;

    public NestedScrollViewWithStatus(Context context) {
        super(context);
    }

    public NestedScrollViewWithStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollViewWithStatus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.onTouchEvent(ev);
    }

    public boolean isTouching() {
        return touching;
    }
}
