/*
 * Resizes a header view and the text size of its title and subtitle as bound RecyclerViews scroll.
 * Each bound list's scroll listener adds its dy to a running offset for its key and passes it,
 * with the time since the last scroll capped at 200 ms, to applyScroll. applyScroll clamps the
 * offset to between 0 and scrollRange. animateToProgress maps the clamped offset linearly onto
 * height and text size and posts a HeightAnimTask to the main thread, whose ValueAnimator moves
 * from the last recorded target to the new one. All bound lists share the recorded height, text
 * size, offset, last scroll time and current animator.
 */
package com.vivo.agent.base.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.base.callback.ListenerHolder;

/**
 * 头部随列表滑动伸缩的动画控制器
 */

public class ScrollHeightAnimator {
    /**
     * Parsed from the platform's API-level string; below 11, bindRecyclerView does nothing and
     * getHost returns null.
     */
    private float sdkVersion = Float.parseFloat(Build.VERSION.SDK);
    // 最大滑动距离
    private int scrollRange;
    // 头部展开时候的高度
    private int expandedHeight;
    // 头部收缩时候的高度
    private int collapsedHeight;
    // 头部展开时候的文字大小
    private int expandedTextSize;
    // 头部收缩时候的文字大小
    private int collapsedTextSize;
    // 记录当前高度
    private float currentHeight;
    // 记录当前文字大小
    private float currentTextSize;
    // 记录当前滑动距离
    private float currentOffset;
    // 用于标记滑动事件
    private int viewKey;
    /**
     * Filled by bindRecyclerView, keyed by the same viewKey as scrollOffsets.
     */
    private SparseArray<RecyclerView> recyclerViews = new SparseArray<>();
    // 待叠加到滑动距离上的偏移量
    private int pendingOffset;
    // 上次滑动时间
    private long lastScrollTime;
    // 用于投递动画任务的handler
    private Handler handler = new Handler(Looper.getMainLooper());
    // 高度动画
    private ValueAnimator heightAnimator;

    /**
     * Running sum of dy for each viewKey. A key not yet seen reads as 0, so each list starts from
     * offset 0.
     */
    private SparseIntArray scrollOffsets = new SparseIntArray(2);

    private View headerView;
    private ViewGroup.LayoutParams headerLayoutParams;
    private TextView titleView;
    private TextView subtitleView;

    /**
     * The header to resize, its title and subtitle, and the sizes the scroll maps between; the
     * header must already have its layout params.
     */
    public ScrollHeightAnimator(View headerView, TextView titleView, TextView subtitleView, int scrollRange,
                                int expandedHeight, int collapsedHeight, int expandedTextSize, int collapsedTextSize) {
        this.headerView = headerView;
        this.headerLayoutParams = headerView.getLayoutParams();
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.scrollRange = scrollRange;
        this.expandedHeight = expandedHeight;
        this.collapsedHeight = collapsedHeight;
        this.expandedTextSize = expandedTextSize;
        this.collapsedTextSize = collapsedTextSize;
    }

    public ListenerHolder.Host.Listener getHost(){
        if(sdkVersion < 11){
            return null;
        }
        return host;
    }
    ListenerHolder.Host.Listener host;

    /**
     * Animates one step from the previous target to the new one, interpolating the text size in
     * step with the height.
     */
    private class HeightAnimTask implements Runnable {
        float startHeight;//中断滑动之后，高度开始的位置
        float endHeight;//中断滑动之后，高度结束的位置
        float startText;
        float endText;
        long duration;

        public HeightAnimTask(float startHeight, float endHeight, float startText, float endText, long duration) {
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            this.startText = startText;
            this.endText = endText;
            this.duration = duration;
        }

        @Override
        public void run() {
            //属性动画
            heightAnimator = ValueAnimator.ofFloat(startHeight, endHeight);
            heightAnimator.setInterpolator(new LinearInterpolator());
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float heightStep = (float) animation.getAnimatedValue();

                    // The cast truncates, so a frame value of 174.9 lays the header out at 174 px.
                    headerLayoutParams.height = (int) heightStep;
                    headerView.setLayoutParams(headerLayoutParams);

                    // 计算当前比例
                    float progress = (heightStep - startHeight) / (endHeight - startHeight);
                    // 更新TextView大小
                    float newTextSize = startText + progress * (endText - startText);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
                    subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);

                }
            });

            heightAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // With a negative duration, the animator is built but never started, so the header
            // keeps its current size.
            if(duration<0){
                return;
            }
            heightAnimator.setDuration(duration).start();
        }
    }

    public void bindRecyclerView(RecyclerView recyclerView, final int viewKey) {
        if(sdkVersion < 11){
            return;
        }
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged( RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled( RecyclerView recyclerView,int dx, int dy) {
                // lastScrollTime starts at 0, so the first scroll's elapsed time is huge and gets
                // capped to 200 ms. A scroll arriving 16 ms after the previous one animates over
                // 16 ms.
                long currentTime = System.currentTimeMillis();
                // Positive dy grows the offset and negative dy shrinks it. The sum is stored only
                // after applyScroll, and it is unclamped, so it can exceed scrollRange or go below
                // 0.
                int recyclerViewScrollOffset = scrollOffsets.get(viewKey) + dy;

                long duration = currentTime - lastScrollTime;
                if (duration > 200) {
                    duration = 200;
                }

                applyScroll(recyclerViewScrollOffset, duration);
                lastScrollTime = currentTime;
                scrollOffsets.put(viewKey, recyclerViewScrollOffset);
            }
        });
        recyclerViews.put(viewKey, recyclerView);

    }

    /**
     * 执行缩放
     *
     * @param verticalOffset 列表累计的滑动距离
     * @param duration 动画时长
     */
    private void applyScroll(int verticalOffset, long duration) {
        float offset = verticalOffset;
        // 叠加待处理的偏移量
        float combinedOffset = pendingOffset == 0 ? offset : pendingOffset + offset;

        // 如果面板偏移量已经到达末端且叠加后依然到达末端了，重置待处理偏移量
        if (verticalOffset > scrollRange && combinedOffset >= scrollRange && pendingOffset != 0) {
            pendingOffset = 0;
        } else if (verticalOffset == 0) {
            pendingOffset = 0;
            offset = currentOffset = 0;
        } else {
            offset = combinedOffset;
        }

        // Clamps to the range 0 to scrollRange. With scrollRange 400, an offset of 520 becomes 400
        // and an offset of -30 becomes 0.
        if (offset > scrollRange)
            offset = scrollRange;
        else if (!(offset >= 0))
            offset = 0;
        currentOffset = offset;

        animateToProgress(offset, duration);
    }

    /**
     * Targets are stored as soon as the task is posted, so the next call starts from this target
     * rather than the height on screen. Tasks are posted to the main thread.
     */
    private void animateToProgress(float offset, long duration) {
        // Offset 0 gives collapsedHeight and scrollRange gives expandedHeight. Example: collapsed
        // 100, expanded 300, range 400 and offset 100 give 100 + 200 / 400 × 100 = 150.
        float targetHeight = collapsedHeight + (float) (expandedHeight - collapsedHeight) / scrollRange * offset;
        float targetTextSize = collapsedTextSize + (float) (expandedTextSize - collapsedTextSize) / scrollRange * offset;

        // The recorded height and text size start at 0, so the first animation grows from height 0
        // and text size 0. The comparison is exact float equality.
        if (currentHeight == targetHeight) { // 如果当前高度与目标高度一致，不需要进行动画
            return;
        }

        // Stops the animator last started, so two tasks do not both drive the layout params at
        // once.
        if(heightAnimator != null){
            heightAnimator.cancel();
        }

        //属性动画
        handler.post(new HeightAnimTask(currentHeight, targetHeight, currentTextSize, targetTextSize, duration));

        //记录当前的值。targetHeight就是最新的了
        currentHeight = targetHeight;
        currentTextSize = targetTextSize;
    }

}
