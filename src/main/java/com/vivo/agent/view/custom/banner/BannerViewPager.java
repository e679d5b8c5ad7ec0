/*
 * A ViewPager whose paging by touch can be switched off and that ignores touches while it has no
 * child views. It also clears the private ViewPager field mFirstLayout through reflection when it
 * is attached again after having been detached.
 */
package com.vivo.agent.view.custom.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.vivo.agent.util.LogUtils2;

import java.lang.reflect.Field;

public class BannerViewPager extends ViewPager {

    private boolean scrollable = true;   //是否可以滑动
    private boolean pendingLayoutReset = false;


    public BannerViewPager(@NonNull Context context) {
        super(context);

    }

    public BannerViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable) {
            //没有子页面时不处理触摸事件
            if (getCurrentItem() == 0 && getChildCount() == 0) {
                return false;
            }
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingLayoutReset) {
            try {
                // This runs only after a detach, once super.onAttachedToWindow has finished. A
                // reflection failure is logged, and the pending flag is still cleared below.
                Field field = ViewPager.class.getDeclaredField("mFirstLayout");
                field.setAccessible(true);
                field.set(this, false);
            } catch (Exception e) {
                LogUtils2.error("BannerViewPager", "", e);
            }
        }
        pendingLayoutReset = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pendingLayoutReset = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When scrolling is disabled, both this method and onTouchEvent return false, so the pager
        // never takes the gesture.
        if (scrollable) {
            //没有子页面时不拦截触摸事件
            if (getCurrentItem() == 0 && getChildCount() == 0) {
                return false;
            }
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }


}
