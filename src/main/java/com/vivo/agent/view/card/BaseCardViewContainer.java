/*
 * Container around a card that holds a title, a divider and a content frame, looked up from its
 * inflated layout. It can block taps to its children by intercepting touches. Every touch it
 * dispatches restarts the float window's disappear timer. timeStamp records when inflation
 * finished unless setTimeStamp replaces it.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.LogUtils2;

/**
 * 自定义LinearLayout 底部分割线和标题的
 */
public abstract class BaseCardViewContainer extends LinearLayout implements CardBindable {
    public View cardView;
    public String tag = "BaseCardViewContainer";
    public TextView titleView;
    public View dividerView;
    public FrameLayout contentLayout;
    public boolean childClickable = true;
    public boolean titleVisible = true;
    public long timeStamp;

    public BaseCardViewContainer(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    public BaseCardViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCardViewContainer(Context context) {
        super(context);
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        // Replaces the title's XML layout params with wrap-content in both directions, so margins
        // or weights set in XML are dropped.
        titleView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dividerView = findViewById(R.id.divider);
        contentLayout = findViewById(R.id.content);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        timeStamp = System.currentTimeMillis();
    }

    /**
     * 子控件不可点击时拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while childClickable is false takes the whole gesture away from the
        // children.
        return !childClickable;
    }


    public View getCardView(){
        return cardView;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setChildClickable(boolean childClickable) {
        this.childClickable = childClickable;
    }

    /**
     * 设置标题是否可见
     */
    public void setTitleVisible(boolean visible) {
        LogUtils2.info(tag, "setTitleVisible visible: " + visible);
        titleVisible = visible;
        if (titleView != null) {
            titleView.setVisibility(visible ? VISIBLE : GONE);
        }
        if (dividerView != null) {
            // The divider is hidden whichever value visible has.
            dividerView.setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtils2.debug(tag, "BaseCardViewContainer dispatchTouchEvent, restart time");
        // Restarts the timer with 6000 ms before normal dispatch, so touches that are intercepted
        // from the children still restart it.
        MinFloatDisappearEngine.getInstance().startTimer(6000, 4, false);
        return super.dispatchTouchEvent(ev);
    }
}
