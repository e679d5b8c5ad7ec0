/*
 * Feeds a fixed list of prebuilt views to a ViewPager, one page per list entry, and makes each
 * shown page report taps to the banner callback. notifyDataSetChanged and getItemPosition work
 * together so that a data change rebuilds every page instead of keeping the old ones.
 */
package com.vivo.agent.banner.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.vivo.agent.banner.view.IBannerViewCallback;
import com.vivo.agent.base.touch.ViewListenerHolder;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

/**
 * Viewpager的Adapter，用于滑动显示不同的图片
 */

public class BannerViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "BannerViewPagerAdapter";
    private List<View> mViewPagerImages;
    private IBannerViewCallback mCallback;
    /**
     * Number of getItemPosition calls still to answer with POSITION_NONE after the last
     * notifyDataSetChanged.
     */
    private int mChildCount = 0;

    public BannerViewPagerAdapter(IBannerViewCallback callback, List<View> viewPagerImages) {
        this.mCallback = callback;
        this.mViewPagerImages = viewPagerImages;
    }

    @Override
    public int getCount() {
        return mViewPagerImages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LogUtils2.info(TAG, "instantiateItem position = " + position);
        View view = mViewPagerImages.get(position);
        container.addView(view);
        // Each instantiation installs a new touch listener that replaces any listener set on this
        // view before, so a view reused after destroyItem still forwards taps.
        new ViewListenerHolder(view, v->mCallback.requestClickEvent()).useStrongPressAlpha();
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        LogUtils2.info(TAG, "destroyItem position = " + position);
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before the super call, because the super call makes the ViewPager ask
        // getItemPosition about its current pages.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Example: with three views, the first three queries return POSITION_NONE, so those pages
        // are destroyed and re-created; later queries fall back to the default answer.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}
