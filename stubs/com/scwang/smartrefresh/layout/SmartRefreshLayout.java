// Stand-in for the library com.scwang.smartrefresh:SmartRefreshLayout 1.1.x (not served; JCenter only);
// a frame that hosts the list and its header and footer. Here nothing is dragged: autoRefresh
// (a(int, int, float, boolean)) calls the refresh listener at once while refresh is enabled.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.b.e;

public class SmartRefreshLayout extends FrameLayout implements j, RefreshLayout {
    private e listener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setOnRefreshLoadMoreListener */
    public SmartRefreshLayout a(e listener) {
        this.listener = listener;
        return this;
    }

    /** autoRefresh */
    public boolean a(int delayed, int duration, float dragRate, boolean animationOnly) {
        if (!enableRefresh || listener == null) {
            return false;
        }
        listener.b(this);
        return true;
    }

    /** finishRefresh */
    public SmartRefreshLayout b() {
        return this;
    }

    /** finishLoadMore */
    public SmartRefreshLayout b(boolean success) {
        return this;
    }

    /** setEnableRefresh */
    public SmartRefreshLayout f(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** setEnableLoadMore */
    public SmartRefreshLayout g(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }
}
