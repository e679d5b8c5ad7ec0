/*
 * A FrameLayout implementing both RefreshHeaderListener and NestedRefreshCallback with empty
 * bodies, so an instance ignores refresh-start and every pull-state callback unless a subclass
 * overrides the method. The three constructors chain to the fullest one, passing null attributes
 * and a zero default style.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RefreshHeaderLayoutAdapter extends FrameLayout implements RefreshHeaderListener, NestedRefreshCallback {

    public RefreshHeaderLayoutAdapter(Context context) {
        this(context, null);
    }

    public RefreshHeaderLayoutAdapter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderLayoutAdapter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onPull(int offset, boolean pullEnough, boolean pullFromRecyclerView, boolean refreshing) {

    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onFinish() {

    }
}
