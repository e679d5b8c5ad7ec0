/*
 * An abstract FrameLayout carousel whose subclass fills each page through onBindItemView. The
 * constructor reads the XML attributes, inflates the layout, builds an empty adapter and applies
 * the corner radius, page margin and scroll duration. When there is more than one item, setItems
 * installs a new adapter that pads the list with a copy of the last item at the front and a copy
 * of the first item at the end. showNextBanner steps through these padded pages so the carousel
 * loops. Auto-play is a chain of delayed Handler messages: each handled message moves one page
 * forward and posts the next one. Touches and detaching remove the pending message, and
 * reattaching restarts the chain.
 */
package com.vivo.agent.view.custom.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vivo.agent.R;
import com.vivo.agent.util.LogUtils2;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseBanner<T> extends FrameLayout implements ViewPager.OnPageChangeListener {
    private DisplayMetrics displayMetrics;  //屏幕宽高
    public String logTag = "BaseBanner";
    private Context context;  //上下文
    private LayoutInflater inflater;    //用于加载布局
    private BannerViewPager bannerViewPager;    //轮播图片控件ViewPager
    private LinearLayout indicatorLayout;   //指示器layout
    private ViewPager.OnPageChangeListener pageChangeListener;    //ViewPager滑动监听器
    private List<ImageView> indicatorViews; //指示器集合
    private List<T> items;    // 轮播数据
    private RecyclerPagerAdapter<T> pagerAdapter;    //ViewPager适配器
    private int itemLayoutRes;  //子布局资源id
    private int indicatorWidth; //指示器宽
    private int indicatorHeight;    //指示器高
    private int indicatorSpacing;   //指示器间距
    private int cornerRadius;    //圆角
    private int unselectedIndicatorRes; //未选中指示器背景资源
    private int selectedIndicatorRes;   //选中指示器背景资源

    private int defaultIndicatorSize;   //指示器默认大小

    private int currentPosition;    //当前位置

    /**
     * Auto-play runs only when the interval is at least 5000 ms. A smaller interval turns it off
     * instead of being raised to the minimum.
     */
    private final int minAutoPlayInterval = 5000; //自动轮播最小间隔时间
    private int autoPlayInterval; //l轮播间隔时间
    private boolean autoPlayEnabled;  //是否自动轮播
    private int itemCount; //item个数
    private AutoPlayHandler autoPlayHandler;
    private int scrollDuration; //滑动持续时间

    /**
     * Installed into the pager's private scroller field by applyScrollDuration; it stays null if
     * that fails or the duration is negative.
     */
    private BaseBanner<T>.DurationScroller scroller;
    private boolean scrollable; //true-可以滑动;false-不可以滑动
    private int pageMargin;//page 间距

    //标记是否从window中detach过了
    private boolean hadViewDetach;


    public BaseBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        autoPlayHandler = new AutoPlayHandler(this);
        init(context, attrs);
    }

    public BaseBanner(Context context) {
        this(context, null);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void setOnBannerItemClickListener(OnBannerItemClickListener<T> listener) {
        // Only the current adapter gets the listener. setItems copies it to each new adapter, so
        // setting it before or after setItems both work.
        if (this.pagerAdapter != null) {
            this.pagerAdapter.setOnItemClickListener(listener);
        }
    }

    /**
     * 设置滑动监听器
     *
     * @param listener 监听器
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageChangeListener != null) {
            // Only the caller's previous listener is removed. The banner's own two listeners added
            // in init stay in place.
            bannerViewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        if (listener != null) {
            bannerViewPager.addOnPageChangeListener(listener);
        }
    }

    /**
     * 设置轮播数据
     * The pager gets a new adapter holding the items (padded as the adapter describes); with more
     * than one item the banner starts on page 1, the first real item.
     */
    public void setItems(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        itemCount = items.size();
        // The binder is taken from the existing adapter, so the one built in init that calls
        // onBindItemView is kept. For example, data [A,B,C] gives the adapter [C,A,B,C,A], which
        // has 5 pages and starts on page 1 (A). A single item [A] is not padded and starts on page
        // 0.
        RecyclerPagerAdapter<T> adapter = new RecyclerPagerAdapter<>(getContext(), items, itemLayoutRes, pagerAdapter.viewBinder);
        adapter.setOnItemClickListener(pagerAdapter.itemClickListener);
        pagerAdapter = adapter;
        bannerViewPager.setAdapter(pagerAdapter);
        currentPosition = itemCount > 1 ? 1 : 0;
        bannerViewPager.setCurrentItem(currentPosition, false);
    }

    private void init(Context context, AttributeSet attrs) {
        // The default indicator size is the screen width divided by 80 in integer division; for
        // 1080 px this gives 13 px. It must be set before readAttributes, which uses it as a
        // default.
        int temp = displayMetrics.widthPixels / 80;
        defaultIndicatorSize = temp;
        // Attributes are read before inflating because itemLayoutRes, scrollable, cornerRadius,
        // pageMargin and scrollDuration are all used later in this method.
        readAttributes(context, attrs);
        View topView = null;
        inflater = LayoutInflater.from(context);
        topView = inflater.inflate(R.layout.banner, this, true);

        indicatorLayout = topView.findViewById(R.id.banner_indicator);
        bannerViewPager = topView.findViewById(R.id.banner_viewpager);
        items = new ArrayList<>();
        indicatorViews = new ArrayList<>();
        // The first adapter holds an empty list. Its binder forwards to the subclass, and every
        // later adapter reuses this binder.
        pagerAdapter = new RecyclerPagerAdapter<>(getContext(), items, itemLayoutRes, new ItemViewBinder<T>() {
            @Override
            public void bind(View holder, T item) {
                onBindItemView(holder, item);
            }
        });

        bannerViewPager.setScrollable(scrollable);
        bannerViewPager.setAdapter(pagerAdapter);
        bannerViewPager.addOnPageChangeListener(this);
        // This listener keeps currentPosition in step with swipes, so showNextBanner continues
        // from the page the user left it on.
        bannerViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        });
        setBannerCornerRadius(cornerRadius);
        setBannerMargin(pageMargin);
        applyScrollDuration(scrollDuration);
    }


    public  void  setBannerCornerRadius(final int radius){
        // 非0 为四角统一圆角
        if (radius > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The rectangle is built from the view's size each time the outline is
                    // requested, so it follows resizes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            setClipToOutline(true);
        }
    }

    /**
     * attr配置
     *
     * @param context 上下文
     * @param attrs   attr
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // The numeric indices are positions within R.styleable.Banner and must follow that array's
        // order. These defaults also apply when attrs is null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Banner);
        itemLayoutRes = typedArray.getResourceId(14, R.layout.layout_bannner_item);
        indicatorWidth = typedArray.getDimensionPixelSize(11, defaultIndicatorSize);
        indicatorHeight = typedArray.getDimensionPixelSize(9, defaultIndicatorSize);
        indicatorSpacing = typedArray.getDimensionPixelSize(10, defaultIndicatorSize);
        cornerRadius = typedArray.getDimensionPixelSize(4, 0);
        unselectedIndicatorRes = typedArray.getResourceId(7, R.drawable.gray_radius);
        selectedIndicatorRes = typedArray.getResourceId(8, R.drawable.white_radius);
        autoPlayInterval = typedArray.getInt(0, minAutoPlayInterval);
        autoPlayEnabled = typedArray.getBoolean(12, true);
        scrollable = typedArray.getBoolean(16, true);
        // The default slide duration is 800 ms. The value is applied to the pager by
        // applyScrollDuration in init.
        scrollDuration = typedArray.getInt(15, 800);
        pageMargin = typedArray.getDimensionPixelSize(3, 0);
        typedArray.recycle();
    }

    private void setBannerMargin(int margin) {
        // A margin of 0 or less leaves the pager's own page margin unchanged.
        if (margin > 0) {
            bannerViewPager.setPageMargin(margin);
        }
    }


    private void applyScrollDuration(int durationScroll) {
        // A negative duration keeps the pager's stock scroller. A duration of 0 is still
        // installed.
        if (durationScroll < 0) {
            return;
        }
        // viewPager的切换时间
        try {
            // Reflection replaces the pager's private mScroller field. On any failure the error is
            // logged and the pager keeps its stock scroller.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            scroller = new DurationScroller(bannerViewPager.getContext());
            scroller.setDuration(durationScroll);
            mField.set(bannerViewPager, scroller);
        } catch (Exception e) {
            LogUtils2.error(logTag, "", e);
        }
    }

    /**
     * 显示下一个item
     */
    public void showNextBanner() {
        LogUtils2.debug(logTag, "showNextBanner: currentPosition:" + currentPosition);
        // With 0 or 1 items there is nothing to loop through, and the same auto-play rules as
        // startAutoPlay apply here too.
        if (itemCount <= 1 || !autoPlayEnabled || this.autoPlayInterval < minAutoPlayInterval) {
            return;
        }
        // Walks the padded pages 1..itemCount+1. Page itemCount+1 is the copy of the first item;
        // from there it jumps to page 1 without animation and then moves on to page 2.
        if (currentPosition == itemCount + 1) {
            bannerViewPager.setCurrentItem(1, false);
            currentPosition = 1;
        }
        // For 3 items (pages 0..4) the sequence is 1→2, 2→3, 3→4. On page 4, the copy of A, it
        // jumps silently to 1 and then goes to 2. From page 0, the copy of C, the formula gives 1.
        currentPosition = (currentPosition % (itemCount + 1)) + 1;
        LogUtils2.debug(logTag, "showNextBanner: next position:" + currentPosition);
        bannerViewPager.setCurrentItem(currentPosition);
        // Re-posting here is what keeps the chain going. Each handled message schedules the next
        // one until pauseAutoPlay removes it.
        startAutoPlay();
    }


    /**
     * 开始自动轮播
     */
    public void startAutoPlay() {
        LogUtils2.debug(logTag, "startAutoPlay: "+hadViewDetach);
        if (autoPlayHandler != null && autoPlayEnabled && autoPlayInterval >= minAutoPlayInterval) {
            autoPlayHandler.sendEmptyMessageDelayed(AutoPlayHandler.AUTO_PLAY_WHAT, autoPlayInterval);
        }
    }


    /**
     * 暂停自动轮播
     */
    public void pauseAutoPlay() {
        LogUtils2.debug(logTag, "pauseAutoPlay: mHadViewDetach:" + hadViewDetach+"currentPosition:"+currentPosition);
        if (autoPlayHandler != null) {
            // Only messages with AUTO_PLAY_WHAT are removed. Auto-play is stopped but not
            // disabled, and startAutoPlay resumes it.
            autoPlayHandler.removeMessages(AutoPlayHandler.AUTO_PLAY_WHAT);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils2.debug(logTag, "onAttachedToWindow: mHadViewDetach:" + hadViewDetach+";currentPosition:"+currentPosition);
        if (hadViewDetach) {
            // The current page is not reset, so playback resumes from where it stopped.
            startAutoPlay();
            hadViewDetach = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtils2.debug(logTag, "onDetachedFromWindow: mHadViewDetach:" + hadViewDetach+";currentPosition:"+currentPosition);
        super.onDetachedFromWindow();
        // Pausing drops the pending message. This keeps a queued step from calling showNextBanner
        // while the banner is off the window.
        pauseAutoPlay();
        hadViewDetach = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtils2.debug(logTag, "dispatchTouchEvent: " + ev.getAction() + ";isAutoPlay" + autoPlayEnabled);
        // The timer pauses while a finger is down and restarts on up, cancel or outside. The event
        // is always passed on unchanged.
        if (autoPlayEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pauseAutoPlay();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    startAutoPlay();
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    //自定义ViewPager切换速度
    public class DurationScroller extends Scroller {

        /**
         * The default of 800 ms is normally replaced by setDuration with the configured
         * scrollDuration.
         */
        private int duration = 1 * 800;   //正常切换一页时间

        public DurationScroller(Context context) {
            super(context);
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int di) {
            // The requested duration di is ignored, so every scroll, including ViewPager's own
            // smooth scrolls, lasts the fixed duration.
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

    }


    /**
     * The handler is static and holds only a weak reference, so queued messages do not keep the
     * banner alive. If the banner has been collected, the message is dropped.
     */
    static private class AutoPlayHandler extends Handler {
        public static final int AUTO_PLAY_WHAT = 101;
        private WeakReference<BaseBanner> bannerRef;

        public AutoPlayHandler(BaseBanner handler) {
            bannerRef = new WeakReference<>(handler);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null != msg && AutoPlayHandler.AUTO_PLAY_WHAT == msg.what) {
                BaseBanner handler = bannerRef.get();
                if (null != handler) {
                    handler.showNextBanner();
                }
            }
        }
    }


    /**
     * A PagerAdapter over its own copy of the items, padded for looping when there is more than
     * one item. It keeps one inflated view per position and rebinds that view each time the
     * position is shown.
     */
    public static class RecyclerPagerAdapter<T> extends PagerAdapter {
        private final String logTag = "BaseBanner/RecyclerPagerAdapter";
        private List<T> items;
        //缓存的view
        private SparseArray<View> viewCache;
        //inflater用来解析layout资源
        private LayoutInflater inflater;
        //子布局资源id
        private int itemLayoutRes;
        private ItemViewBinder viewBinder;
        private OnBannerItemClickListener<T> itemClickListener;

        public RecyclerPagerAdapter(Context context, List<T> items, int itemLayoutRes, ItemViewBinder<T> viewBinder) {
            inflater = LayoutInflater.from(context);
            this.itemLayoutRes = itemLayoutRes;
            this.viewBinder = viewBinder;
            this.items = new ArrayList<>();
            this.viewCache = new SparseArray<>();
            if (items != null) {
                this.items.addAll(items);
                // The first and last real items are copied to the ends, so the adapter holds the
                // item count plus 2 pages. This is what showNextBanner and setItems depend on.
                if (items.size() > 1) {
                    this.items.add(0, items.get(items.size() - 1));
                    this.items.add(items.get(0));
                }
            }
        }

        public void setOnItemClickListener(OnBannerItemClickListener<T> listener) {
            this.itemClickListener = listener;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            LogUtils2.debug(logTag, "getItemPosition: " + object);
            // Returning POSITION_NONE makes every notifyDataSetChanged drop and recreate all
            // pages. Because of the cache, the recreated pages reuse their old views.
            return POSITION_NONE;
        }

        //ViewPager实例化view的时候调用
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {

            LogUtils2.debug(logTag, "instantiateItem: " + position);
            View view = null;
            // The cache is looked up only when position is below the number of cached entries. A
            // miss inflates the layout without a parent and stores it under that position.
            if (position < viewCache.size()){
                view = viewCache.get(position);
            }
            LogUtils2.debug(logTag, "instantiateItem: get cached item view:" + view);
            if (view == null) {
                view = inflater.inflate(itemLayoutRes, null);
                viewCache.put(position, view);
            }
            if (viewBinder != null) {
                // Binding runs on every instantiation, cached view or not, so the page always
                // shows its current item.
                viewBinder.bind(view, items.get(position));
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The reported position is the padded adapter position, not the index in
                        // the caller's list. With [A,B,C], tapping A on page 1 reports 1 and
                        // tapping it on page 4 reports 4, both with item A.
                        itemClickListener.onItemClick(view, position, items.get(position));
                    }
                }
            });
            container.addView(view);
            return view;
        }

        //ViewPager销毁不需要的view的时候调用
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            LogUtils2.debug(logTag, "destroyItem: " + position);
            // The view leaves the container but stays in the cache for the same position.
            container.removeView((View) object);
        }

        //ViewPager需要加载的item总数
        @Override
        public int getCount() {
            return items.size();
        }


        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

    }

    public interface ItemViewBinder<T> {
        void bind(View holder, T t);
    }

    /**
     * item点击监听器
     */
    public interface OnBannerItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    /**
     * Called by the adapter for each page shown, with the inflated item layout and that page's
     * item.
     */
    public abstract void onBindItemView(View view, T item);

    public void setAutoPlayInterval(int autoPlayInterval) {
        // No message is posted or removed here. A value below 5000 ms blocks the next
        // startAutoPlay and showNextBanner, but a message already queued still fires once.
        this.autoPlayInterval = autoPlayInterval;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        // The flag is also passed to the pager, whose touch handling returns false while scrolling
        // is off.
        bannerViewPager.setScrollable(scrollable);
    }

}
