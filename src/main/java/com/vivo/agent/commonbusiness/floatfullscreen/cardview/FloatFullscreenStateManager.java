/*
 * Holds the lazily created singleton list of page views for the full-screen page, in the order
 * they were added. Callers read the newest or second-newest view by position, remove one view, or
 * clear them all. Both removal paths call each view's clearViews before it leaves the list.
 */
package com.vivo.agent.commonbusiness.floatfullscreen.cardview;

import com.vivo.agent.fullscreeninteraction.fullscreencard.view.CommonPageView;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class FloatFullscreenStateManager {
    private static volatile FloatFullscreenStateManager sInstance;
    /**
     * 全屏页面的卡片视图列表
     */
    private final List<CommonPageView> views = new ArrayList<>();

    public static FloatFullscreenStateManager getInstance() {
        if (sInstance == null) {
            synchronized (FloatFullscreenStateManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatFullscreenStateManager();
                }
            }
        }
        return sInstance;
    }

    public void addCardView(final CommonPageView view) {
        LogUtils2.i("CardViewManager", "addCardView size = " + views.size());
        views.add(view);
    }

    /**
     * Position 0 returns the newest view and 1 the one before it; any other position, or too few
     * views, gives null. With three views, position 1 returns index 1.
     */
    public CommonPageView getCommonPageView(int position) {
        int size = views.size();
        LogUtils2.i("CardViewManager", "getCommonPageView size = " + size);
        if (position == 0) {
            if (size > 0) {
                return views.get(size - 1);
            }
        } else if (position == 1) {
            if (size > 1) {
                return views.get(size - 2);
            }
        }
        return null;
    }

    public void removeCardView(CommonPageView mCommonPageView) {
        LogUtils2.i("CardViewManager", "removeCardView 1 size = " + views.size());
        if (mCommonPageView == null) {
            LogUtils2.e("CardViewManager", "view is null, remove failed");
            return;
        }
        mCommonPageView.clearViews();
        views.remove(mCommonPageView);
    }

    public void clearCardViews() {
        LogUtils2.i("CardViewManager", "clearCardView size = " + views.size());
        if (views.size() == 0) {
            return;
        }
        for (CommonPageView view : views) {
            view.clearViews();
        }
        views.clear();
    }

}
