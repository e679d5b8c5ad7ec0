/*
 * A RecyclerView that decides, for each touch gesture, whether to keep the events or hand them to
 * its parent. On ACTION_DOWN it records the Y position and clears the moved flag. On ACTION_MOVE
 * it sets the flag once the finger has travelled at least the touch slop. If the gesture has moved
 * and setDisableScrollMode(true) was called, the parent may intercept and the event is not handled
 * here. Otherwise the parent is told not to intercept and the event is dispatched normally.
 */
package com.vivo.agent.view.custom.VerticalViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.util.LogUtils2;

public class FullHotViewPageRecycleView extends RecyclerView {
    private boolean disableScroll = false;
    private int touchSlop;
    private float lastTouchY;

    public FullHotViewPageRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public FullHotViewPageRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    private boolean disableScrollMode  = false;
    private final String logTag = "FullHotViewPageRecycleView";
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                disableScroll = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the previous event, not from the down point. With a
                // slop of 8 px, steps of 5 px each never set the flag. Once set, the flag stays
                // set until the next ACTION_DOWN.
                if (Math.abs(event.getY() - lastTouchY) >= touchSlop) {
                    LogUtils2.debug(logTag, "really move!");
                    disableScroll = true;
                }
                lastTouchY = event.getY();
                break;
        }
        LogUtils2.debug(logTag, "event: " + event.getAction() + ", mDisableScroll: " + disableScroll + ", mDisableScrollMode: " + disableScrollMode);
        // 已滑动且处于禁止滑动模式时，把事件交给父控件
        if (disableScroll && disableScrollMode) {
            // Returning false without calling super means the rest of this gesture is not
            // delivered to the RecyclerView's own scrolling.
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    public void setDisableScrollMode(boolean disableScrollMode) {
        this.disableScrollMode = disableScrollMode;
    }
}
