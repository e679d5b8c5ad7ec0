/*
 * Wraps one scrollable content child in a LinearLayout that can pull it past either end, along the
 * layout's orientation, to reveal an optional refresh header before it or a load-more footer after
 * it. As a nested-scrolling parent it takes the content's pre-scroll and unconsumed scroll, damps
 * it into moveDistance, and translates the header, content and footer by it. Along the way a
 * single int status moves from default through the swiping and release-to states to refreshing or
 * loading-more. When the nested scroll stops, or when a child fling overshoots, one
 * ReboundOverScroller drives the spring-back or bound-back, and computeScroll applies its position
 * on each frame. The header and footer hear about pulls, releases and completions through two
 * callback adapters that first check the status. Children are classified only in onFinishInflate,
 * so layout and scrolling depend on that having run.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.vivo.springkit.R;
import com.vivo.springkit.log.LogUtils;
import com.vivo.springkit.nestedScroll.ScrollListener;
import com.vivo.springkit.nestedScroll.ViewScrollUtils;
import com.vivo.springkit.scroller.ReboundOverScroller;

import java.util.ArrayList;
import java.util.List;

public class NestedScrollRefreshLoadMoreLayout extends LinearLayout implements NestedScrollingParent {
    private final String tag = "NestedScrollRefreshLoadMoreLayout";

    /**
     * Set only by findChildViews, and only to a child that implements RefreshHeaderListener. When
     * it is null, canRefresh is false and every header path returns early.
     */
    protected View refreshHeader;
    /**
     * The single scrollable child. Its translation always equals moveDistance after
     * translateContent, and findChildViews rejects it if it implements any of the header or footer
     * interfaces.
     */
    protected View contentView;
    /**
     * Set only to a child that implements LoadMoreListener. When it is null, canLoadMore is false.
     */
    protected View loadMoreFooter;
    /**
     * loadMoreCallbacks.onLoadMore calls its onRefreshComplete, but only while the status is
     * loading-more. It is cleared on detach.
     */
    protected RefreshStateListener loadMoreListener;
    /**
     * refreshCallbacks.onRefreshStart calls its onLoadComplete, but only while the status is
     * refreshing. It is cleared on detach.
     */
    protected ScrollStateListener refreshListener;

    /**
     * The content's measured height (vertical) or width (horizontal), taken in layoutChildren.
     */
    private int contentViewLength;
    /**
     * The header's measured extent along the orientation. Layout hides the header by exactly this
     * amount and raises refreshHeaderMaxOffset to at least this value.
     */
    private float headerLength;
    private float footerLength;
    /**
     * The header's laid-out top (vertical) or left (horizontal) edge. getY or getX is compared
     * against it to tell whether the header has been translated.
     */
    private float headerInitialOffset;
    private float footerInitialOffset;

    /**
     * -1 means no overscroll fling is running. beginFling sets 0 for top, 1 for bottom, 2 for left
     * and 3 for right. handleFlingMove moves the header for 0 and 2 and the footer for 1 and 3.
     */
    private int flingDirection = -1;
    /**
     * Comes from the attribute and decides whether childHelper forwards nested scrolls and flings
     * to this layout's own ancestors.
     */
    private boolean nestedScrollingEnabled = false;
    /**
     * Scratch arrays reused for every dispatch to the outer parents. parentOffsetInWindow is also
     * added to the unconsumed distance in onNestedScroll.
     */
    protected int[] parentOffsetInWindow = new int[2];
    protected int[] parentConsumed = new int[2];
    /**
     * True while the scroller is springing the content back after release or bounding it after a
     * fling overshoot. While true, handlePreFling consumes new flings and computeScroll applies
     * the scroller's position as an absolute offset. It is cleared by a finger move and when the
     * scroller finishes.
     */
    private boolean overScrolling = false;

    /**
     * Current content offset along the orientation: positive reveals the header, negative the
     * footer, and 0 is rest. Only translateContent and resetContentPosition write it.
     */
    protected float moveDistance;

    //-------------------- 滑动限位 ---------------------
    private int verticalRefreshLimit;
    /**
     * These four limits are set to the screen height or width in onFinishInflate. They scale the
     * damping and cap how far the header, footer and content are translated. A limit of 0 skips
     * damping for that direction.
     */
    private int verticalLoadMoreLimit;
    private int horizontalRefreshLimit;
    private int horizontalLoadMoreLimit;

    // --------- 开关 -----------
    private boolean touchEnabled = true;
    /**
     * When true, each move before the direction locks asks the direct parent and every parentList
     * entry not to intercept, as long as the gesture runs along this layout's axis.
     */
    private boolean disallowInterceptEnabled = false;
    /**
     * Extra ancestors that requestDisallowIntercept notifies besides the direct parent. Null
     * entries are skipped.
     */
    private final List<ViewParent> parentList = new ArrayList<>();

    /**
     * Per-side, per-axis switches read by canRefresh, canLoadMore, handlePreFling,
     * translateContent and checkDragDistance.
     */
    private boolean verticalRefreshEnabled = true;
    private boolean verticalLoadMoreEnabled = true;
    private boolean horizontalRefreshEnabled = true;
    private boolean horizontalLoadMoreEnabled = true;

    /**
     * Raw screen coordinates of ACTION_DOWN. Later moves subtract them to see which axis
     * dominates.
     */
    private float downX = 0;
    private float downY = 0;

    /**
     * Set after the third move of a gesture. After that, the intercept request is no longer
     * recomputed.
     */
    private boolean directionLocked = false;
    private int moveCount = 0;

    /**
     * Created once in onFinishInflate. The same scroller serves child flings, spring-back and
     * bound-back, and computeScroll tells them apart by overScrolling and nestedFlingHandling.
     */
    private ReboundOverScroller overScroller;

    /**
     * Scroller position from the previous frame, used to derive the per-frame offset. startFling
     * resets it to 0 because flings start at 0.
     */
    private int lastScrollerX, lastScrollerY;

    /**
     * touching is set on down and cleared by the first move, so the scroller is aborted only once
     * per gesture. dragging stays true from the first move until up or cancel, and gates
     * forwarding of pre-scroll at rest.
     */
    private boolean touching = false;
    private boolean releasing = false;
    private boolean dragging = false;

    /**
     * Master switches, false by default, set from the XML attributes or the setters. canRefresh
     * and canLoadMore require them.
     */
    private boolean refreshEnabled = false;
    private boolean loadMoreEnabled = false;
    /**
     * Holds one of the STATUS_* constants. Negative values are the refresh side, positive values
     * the load-more side, and 0 is default.
     */
    private int status = STATUS_DEFAULT;
    /**
     * Durations in milliseconds, exposed through getters.
     */
    private long cancelRefreshLoadMoreDuration = 200;
    private long resetContentViewDuration = 100;

    /**
     * Trigger distances. The header value is stored positive and the footer value negative.
     * Pulling past a value enters a release-to state, and the value becomes the resting offset
     * while refreshing or loading. Layout pushes each one out to at least the header or footer
     * length.
     */
    private float refreshHeaderMaxOffset = 0;
    private float loadMoreFooterMaxOffset = 0;
    /**
     * When true, computeScroll turns load more off once the scroller finishes.
     * setLoadMoreEnabled(true) clears it.
     */
    private boolean loadMorePending = false;
    // 是否回调上拉加载更多的调用
    private boolean notifyLoadMoreCallback = true;
    // --------------嵌套fling处理-----------
    private boolean nestedFlingHandling = false;
    // 自动加载更多开关
    private boolean autoLoadMore = false;
    /**
     * scaleHeaderOffset divides the offset by this once it passes a threshold, so header and
     * footer move more slowly beyond it.
     */
    private float offsetDivisor = 2.0F;
    /**
     * Lets onStopNestedScroll spring the content back to 0 even while refreshing or loading more.
     */
    private boolean springBackWhenIdle = false;
    // Intercepts flings towards the content while refreshing
    private boolean interceptRefreshFling = false;
    /**
     * handleScroll multiplies the damped distance by this. With -1, unconsumed scroll toward the
     * end (positive) becomes a negative offset that reveals the footer, and scroll toward the
     * start reveals the header.
     */
    private float scrollFactor = -1f;
    /**
     * Scales the scroller's current velocity when a bound-back starts.
     */
    private float velocityMultiplier = 1f;
    /**
     * Parameters of applyDamping: damping = primary * ratio^power + secondary * (1 +
     * ratio)^exponent, where ratio is |moveDistance| / limit.
     */
    private float dampingFactorPrimary = 2.5f;
    private float dampingPower = 1.0f;
    private float dampingFactorSecondary = 1f;
    private float dampingExponent = 1.2f;
    // drag call trigger
    private boolean dragCallFired = false;
    /**
     * Absolute offset in pixels that an offset must reach for checkDragDistance to fire.
     */
    private float dragThreshold = 600f;
    /**
     * Which offset fires the listener: 1 is vertical positive, 2 vertical negative, 3 horizontal
     * positive and 4 horizontal negative.
     */
    private int dragDirection = 1;
    private DragListener dragListener;

    /**
     * Forwards events to the header only when refresh is possible and the status matches the
     * event, so calls made from the scrolling code at the wrong moment are dropped.
     */
    private RefreshCallbacks refreshCallbacks = new RefreshCallbacks() {
        @Override
        public void onReset() {
            if (canRefresh() && refreshHeader instanceof NestedRefreshCallback) {
                // handleScroll calls onReset while the status is still default, right before it
                // switches to swiping, so this check passes at that point.
                if (Status.isStatusDefaultValue(status)) {
                    ((NestedRefreshCallback)refreshHeader).onReset();
                }
            }
        }
        @Override
        public void onPull(int distance, boolean over, boolean triggered, boolean canLoadMore) {
            if (canRefresh() && refreshHeader instanceof NestedRefreshCallback) {
                // Passes pulls through only on the refresh side (status < 0). A footer-side drag
                // never reaches the header.
                if (Status.isRefreshSide(status)) {
                    ((NestedRefreshCallback)refreshHeader).onPull(distance, over, triggered, canLoadMore);
                }
            }
        }
        @Override
        public void onRelease() {
            if (canRefresh() && refreshHeader instanceof NestedRefreshCallback) {
                if (Status.isReleaseToRefreshStatus(status)) {
                    ((NestedRefreshCallback)refreshHeader).onRelease();
                }
            }
        }
        @Override
        public void onRefreshStart() {
            if (canRefresh()) {
                // onStopNestedScroll sets STATUS_REFRESHING just before calling this, so the
                // header and refreshListener are notified once per release.
                if (Status.isRefreshingStatus(status)) {
                    if (refreshHeader instanceof RefreshHeaderListener) {
                        ((RefreshHeaderListener)refreshHeader).onRefreshStart();
                    }
                    if (refreshListener != null) {
                        refreshListener.onLoadComplete();
                    }
                }
            }
        }
        @Override
        public void onComplete() {
            if (canRefresh() && refreshHeader instanceof NestedRefreshCallback) {
                // Callers reset the status to default before calling onComplete, so the header
                // sees it when the offset is scrolled back to 0.
                if (Status.isStatusDefaultValue(status)) {
                    ((NestedRefreshCallback)refreshHeader).onComplete();
                }
            }
        }
        @Override
        public void onFinish() {
            // Has no status check. computeScroll calls it only when the header has come back to
            // its laid-out position.
            if (canRefresh() && refreshHeader instanceof NestedRefreshCallback) {
                ((NestedRefreshCallback)refreshHeader).onFinish();
            }
        }
    };

    /**
     * The footer counterpart of refreshCallbacks. It gates on canLoadMore and the load-more side
     * of the status.
     */
    private LoadMoreCallbacks loadMoreCallbacks = new LoadMoreCallbacks() {
        @Override
        public void onReset() {
            if (canLoadMore() && loadMoreFooter instanceof NestedRefreshCallback) {
                if (Status.isStatusDefaultValue(status)) {
                    ((NestedRefreshCallback)loadMoreFooter).onReset();
                }
            }
        }
        @Override
        public void onPull(int distance, boolean over, boolean triggered, boolean canLoadMore) {
            if (canLoadMore() && loadMoreFooter instanceof NestedRefreshCallback) {
                // Passes pulls through only on the load-more side (status > 0).
                if (Status.isLoadMoreSide(status)) {
                    ((NestedRefreshCallback)loadMoreFooter).onPull(distance, over, triggered, canLoadMore);
                }
            }
        }
        @Override
        public void onRelease() {
            if (canLoadMore() && loadMoreFooter instanceof NestedRefreshCallback) {
                if (Status.isReleaseToLoadMoreStatus(status)) {
                    ((NestedRefreshCallback)loadMoreFooter).onRelease();
                }
            }
        }
        @Override
        public void onLoadMore() {
            if (canLoadMore()) {
                // Both onStopNestedScroll and the footer move paths set STATUS_LOADING_MORE just
                // before calling this.
                if (Status.isLoadingMoreStatus(status)) {
                    if (loadMoreFooter instanceof LoadMoreListener) {
                        ((LoadMoreListener)loadMoreFooter).onLoadMore();
                    }
                    if (loadMoreListener != null) {
                        loadMoreListener.onRefreshComplete();
                    }
                }
            }
        }
        @Override
        public void onComplete() {
            if (canLoadMore() && loadMoreFooter instanceof NestedRefreshCallback) {
                if (Status.isStatusDefaultValue(status)) {
                    ((NestedRefreshCallback)loadMoreFooter).onComplete();
                }
            }
        }
        @Override
        public void onFinish() {
            if (canLoadMore() && loadMoreFooter instanceof NestedRefreshCallback) {
                ((NestedRefreshCallback)loadMoreFooter).onFinish();
            }
        }
    };
    public NestedScrollRefreshLoadMoreLayout(Context context) {
        this(context, null);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Loops over only the attributes present (getIndexCount), so unspecified ones keep the
        // field defaults.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollRefreshLoadMoreLayout, defStyleAttr, 0);
        try {
            int count = ta.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = ta.getIndex(i);
                if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable) {
                    nestedScrollingEnabled = ta.getBoolean(attr, nestedScrollingEnabled);
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable) {
                    setDisallowInterceptEnabled(ta.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_touch_enable) {
                    setTouchEnabled(ta.getBoolean(attr, true));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled) {
                    setRefreshEnabled(ta.getBoolean(attr, refreshEnabled));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset) {
                    float offset = ta.getDimension(attr, 0);
                    // The header offset is stored as a positive magnitude whatever sign the
                    // attribute has. For example, -48 and 48 both store 48.
                    if (offset < 0) {
                        this.refreshHeaderMaxOffset = -offset;
                    } else {
                        this.refreshHeaderMaxOffset = offset;
                    }
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled) {
                    setLoadMoreEnabled(ta.getBoolean(attr, loadMoreEnabled));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset) {
                    float offset = ta.getDimension(attr, 0);
                    // The footer offset is stored negative: 80 becomes -80, and -80 stays -80.
                    // This matches the negative offsets that reveal the footer.
                    if (offset > 0) {
                        this.loadMoreFooterMaxOffset = -offset;
                    } else {
                        this.loadMoreFooterMaxOffset = offset;
                    }
                }
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading throws.
            ta.recycle();
        }
        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);
        // On API 21+ the view itself is marked as nested-scroll enabled. childHelper, which
        // forwards to this layout's ancestors, follows the attribute value instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(true);
            childHelper.setNestedScrollingEnabled(nestedScrollingEnabled);
        }
        // A 100 ms linear 0-to-1 animator that fades the footer out. When it ends, the footer's
        // translation is cleared.
        footerAlphaAnimator = ValueAnimator.ofFloat(0, 1);
        footerAlphaAnimator.setInterpolator(new LinearInterpolator());
        footerAlphaAnimator.setDuration(100);
        footerAlphaAnimator.addUpdateListener(animation -> onFooterAlphaAnimate(animation));
        footerAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (canLoadMore()) {
                    if (isVertical()) {
                        loadMoreFooter.setTranslationY(0);
                    } else {
                        loadMoreFooter.setTranslationX(0);
                    }
                }
            }
        });
    }
    /**
     * Sets alpha to 1 - value, clamped to [0, 1]. For example, an animated value of 0.85 gives
     * alpha 0.15, which is below 0.2, so the content offset is reset. Later frames then scroll by
     * zero, because moveDistance is already 0.
     */
    private void onFooterAlphaAnimate(ValueAnimator animation) {
        if (canLoadMore()) {
            float value = (float)animation.getAnimatedValue();
            value = 1 - value;
            if (value < 0) {
                value = 0f;
            }
            if (value > 1f) {
                value = 1f;
            }
            loadMoreFooter.setAlpha(value);
            if (value < 0.2f) {
                resetContentPosition();
            }
        }
    }
    public NestedScrollRefreshLoadMoreLayout setDisallowInterceptEnabled(boolean disallowInterceptEnabled) {
        this.disallowInterceptEnabled = disallowInterceptEnabled;
        return this;
    }

    /**
     * Passes the request to every non-null entry of parentList. The direct parent is told
     * separately by the callers.
     */
    private void requestDisallowIntercept(boolean requestDisallowIntercept) {
        for (ViewParent parent : parentList) {
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(requestDisallowIntercept);
            }
        }
    }
    // ----------------------- 开关 ------------------------
    public NestedScrollRefreshLoadMoreLayout setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        return this;
    }
    public ReboundOverScroller getOverScroller() {
        return overScroller;
    }
    public NestedScrollRefreshLoadMoreLayout setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        return this;
    }

    /**
     * Needs the master switch, a header, and the switch for the current axis. Every header
     * callback and move checks this first.
     */
    public boolean canRefresh() {
        if (isVertical()) {
            return refreshEnabled && refreshHeader != null && verticalRefreshEnabled;
        }
        return refreshEnabled && refreshHeader != null && horizontalRefreshEnabled;
    }

    public NestedScrollRefreshLoadMoreLayout setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        // Turning load more back on cancels a pending disable queued through loadMorePending.
        if (loadMoreEnabled) {
            loadMorePending = false;
        }
        return this;
    }

    /**
     * Needs the master switch, a footer, and the switch for the current axis.
     */
    public boolean canLoadMore() {
        if (isVertical()) {
            return loadMoreEnabled && loadMoreFooter != null && verticalLoadMoreEnabled;
        }
        return loadMoreEnabled && loadMoreFooter != null && horizontalLoadMoreEnabled;
    }
    public float getRefreshHeaderMaxOffset() {
        return refreshHeaderMaxOffset;
    }

    public float getLoadMoreFooterMaxOffset() {
        return loadMoreFooterMaxOffset;
    }

    public long getCancelRefreshLoadMoreDuration() {
        return cancelRefreshLoadMoreDuration;
    }

    public long getResetContentViewDuration() {
        return resetContentViewDuration;
    }

    public boolean isStatusDefault() {
        return Status.isStatusDefaultValue(status);
    }

    public boolean isRefreshing() {
        return Status.isRefreshingStatus(status);
    }

    public boolean isLoadingMore() {
        return Status.isLoadingMoreStatus(status);
    }

    /**
     * Gives a readable status name, or "status_illegal!" for a value outside the constants.
     */
    public String getCurrentStatus() {
        return Status.describeStatus(status);
    }

    public float getVelocityMultiplier() {
        return velocityMultiplier;
    }

    public float getScrollFactor() {
        return scrollFactor;
    }

    /**
     * Override
     */
    @Override
    protected void onFinishInflate() {
        // Children must be classified before the scroller and the limits are set up, because every
        // later path reads these fields.
        super.onFinishInflate();
        findChildViews();
        initOverScroller();
        int verHeight = ViewScrollUtils.getScreenHeight(getContext());
        int horWidth = ViewScrollUtils.getScreenWidth(getContext());
        // Each limit is the screen height or width, or 0 when its switch is off. A 0 limit makes
        // applyDamping return the distance unchanged.
        verticalRefreshLimit = verticalRefreshEnabled ? verHeight : 0;
        verticalLoadMoreLimit = verticalLoadMoreEnabled ? verHeight : 0;
        horizontalRefreshLimit = horizontalLoadMoreEnabled ? horWidth : 0;
        horizontalLoadMoreLimit = horizontalRefreshEnabled ? horWidth : 0;
    }

    /**
     * Accepts one to three children. With one child, it is the content. With three, they are
     * header, content and footer in order. A header or footer that lacks its interface is dropped
     * and the feature is logged as disabled.
     */
    private void findChildViews() {
        int childCount = getChildCount();
        if (childCount <= 0) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout至少包含1个子view!");
        } else if (childCount > 3) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout最多支持3个子View!");
        } else if (childCount == 1) {
            contentView = getChildAt(0);
        } else if (childCount == 2) {
            View view1 = getChildAt(0);
            // With two children, the first is the header only if it implements
            // RefreshHeaderListener. Otherwise it is the content and the second child is the
            // footer candidate.
            if (view1 instanceof RefreshHeaderListener) {
                refreshHeader = view1;
                contentView = getChildAt(1);
            } else {
                contentView = view1;
                loadMoreFooter = getChildAt(1);
                if (!(loadMoreFooter instanceof LoadMoreListener)) {
                    loadMoreFooter = null;
                }
            }
        } else if (childCount == 3) {
            refreshHeader = getChildAt(0);
            contentView = getChildAt(1);
            loadMoreFooter = getChildAt(2);
            if (!(refreshHeader instanceof RefreshHeaderListener)) {
                refreshHeader = null;
            }
            if (!(loadMoreFooter instanceof LoadMoreListener)) {
                loadMoreFooter = null;
            }
        }
        // The content must exist and must implement none of the three header or footer interfaces.
        // Otherwise construction fails.
        if (contentView == null || contentView instanceof NestedRefreshCallback
                    || contentView instanceof RefreshHeaderListener
                    || contentView instanceof LoadMoreListener) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout必须包含一个可滑动view");
        }
        if (refreshHeader == null || !(refreshHeader instanceof RefreshHeaderListener)) {
            LogUtils.log(tag, "refresh header is null, refresh disabled!");
        }
        if (loadMoreFooter == null || !(loadMoreFooter instanceof LoadMoreListener)) {
            LogUtils.log(tag, "load more header is null, load more disabled!");
        }
        // Above API M, the content's scroll changes are relayed to scrollListener through
        // onContentScrollChange.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (contentView != null) {
                contentView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                        onContentScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY));
            }
        }
    }

    private void onContentScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollListener != null) {
            scrollListener.onNestedScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    /**
     * Does nothing if the scroller already exists. Smooth scrolling is turned off on the scroller.
     */
    private void initOverScroller() {
        if (overScroller != null) {
            return;
        }
        overScroller = new ReboundOverScroller(getContext());
        overScroller.setSmoothScrolling(false);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After LinearLayout's own pass, each child is measured again against the parent's full
        // specs, with its margins and zero used space, so a child's size does not depend on the
        // siblings stacked before it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Replaces LinearLayout's stacking: the content fills the padded area and the header and
        // footer are placed just outside it.
        layoutChildren();
        LogUtils.log(tag, "header length: " + headerLength + ", header max offset: " + refreshHeaderMaxOffset
                + " --- footer length: " + footerLength + ", footer max offset: " + loadMoreFooterMaxOffset);
    }

    private void layoutChildren() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        // layout header
        if (refreshHeader != null) {
            if (isVertical()) {
                headerLength = refreshHeader.getMeasuredHeight();
            } else {
                headerLength = refreshHeader.getMeasuredWidth();
            }
            // Ensures the trigger distance is at least the header's full length, so a release can
            // never start refreshing before the whole header is visible.
            if (refreshHeaderMaxOffset < headerLength) {
                refreshHeaderMaxOffset = headerLength;
            }
            MarginLayoutParams lp = (MarginLayoutParams)refreshHeader.getLayoutParams();
            int headerLeft = 0;
            int headerRight = 0;
            int headerTop = 0;
            int headerBottom = 0;
            if (isVertical()) {
                headerLeft = paddingLeft + lp.leftMargin;
                // The header ends exactly at the top padding edge. For example, with paddingTop 0,
                // topMargin 0 and a height of 150, it is laid out from -150 to 0 and shows only
                // when translated.
                headerTop = (int)(paddingTop + lp.topMargin - headerLength);
            } else {
                headerLeft = (int)(paddingLeft + lp.leftMargin - headerLength);
                headerTop = paddingTop + lp.topMargin;
            }
            headerRight = headerLeft + refreshHeader.getMeasuredWidth();
            headerBottom = headerTop + refreshHeader.getMeasuredHeight();
            // Records the resting coordinate that isHeaderAtRest and isHeaderOffset compare getY
            // or getX against.
            headerInitialOffset = isVertical() ? headerTop : headerLeft;
            refreshHeader.layout(headerLeft, headerTop, headerRight, headerBottom);
        }
        // layout content view
        if (contentView != null) {
            if (isVertical()) {
                contentViewLength = contentView.getMeasuredHeight();
            } else {
                contentViewLength = contentView.getMeasuredWidth();
            }
            LogUtils.log(tag, "mContentViewLength: " + contentViewLength);
            MarginLayoutParams lp = (MarginLayoutParams)contentView.getLayoutParams();
            int contentViewLeft = 0;
            int contentViewRight = 0;
            int contentViewTop = 0;
            int contentViewBottom = 0;
            if (isVertical()) {
                contentViewLeft = paddingLeft + lp.leftMargin;
                contentViewTop = paddingTop + lp.topMargin;
            } else {
                contentViewLeft = paddingLeft + lp.leftMargin;
                contentViewTop = paddingTop + lp.topMargin;
            }
            contentViewRight = contentViewLeft + contentView.getMeasuredWidth();
            contentViewBottom = contentViewTop + contentView.getMeasuredHeight();
            contentView.layout(contentViewLeft, contentViewTop, contentViewRight, contentViewBottom);
            // Moves the content to the end of the child order so it draws over the header and
            // footer. The fields keep pointing at the right views, because findChildViews does not
            // run again.
            contentView.bringToFront();
        }
        // layout footer view
        if (loadMoreFooter != null) {
            if (isVertical()) {
                footerLength = loadMoreFooter.getMeasuredHeight();
            } else {
                footerLength = loadMoreFooter.getMeasuredWidth();
            }
            // The footer trigger is made at least as deep as the footer. For example, a 120 px
            // footer with a stored -80 becomes -120.
            if (loadMoreFooterMaxOffset > -footerLength) {
                loadMoreFooterMaxOffset = -footerLength;
            }
            MarginLayoutParams lp = (MarginLayoutParams)loadMoreFooter.getLayoutParams();
            int footerLeft = 0;
            int footerRight = 0;
            int footerTop = 0;
            int footerBottom = 0;
            if (isVertical()) {
                // The footer starts just past the bottom edge. For example, with height 1000, no
                // padding or margin and a 120 px footer, it is laid out from 1000 to 1120.
                footerBottom = (int)(height - paddingBottom - lp.bottomMargin + footerLength);
                footerRight = width - paddingRight - lp.rightMargin;
            } else {
                footerBottom = height - paddingBottom - lp.bottomMargin;
                footerRight = (int)(width - paddingRight - lp.rightMargin + footerLength);
            }
            footerLeft = footerRight - loadMoreFooter.getMeasuredWidth();
            footerTop = footerBottom - loadMoreFooter.getMeasuredHeight();
            // Resting coordinate for isFooterAtRest and isFooterOffset.
            footerInitialOffset = isVertical() ? footerTop : footerLeft;
            loadMoreFooter.layout(footerLeft, footerTop, footerRight, footerBottom);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running spring or fling and drops the listener references, so no callbacks
        // reach them after detach.
        stopScroller();
        refreshListener = null;
        loadMoreListener = null;
    }
    /**
     * Touch
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // When touch is disabled, every event is reported as handled without calling super, so no
        // child receives any touch.
        if (!touchEnabled) {
            return true;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                moveCount = 0;
                directionLocked = false;
                flingDirection = -1;
                downX = e.getRawX();
                downY = e.getRawY();
                // Status and the drag trigger are reset only if the content is fully at rest.
                // Touching during a refresh keeps the refreshing state.
                if (moveDistance == 0) {
                    if (!Status.isStatusDefaultValue(status)) {
                        setStatus(STATUS_DEFAULT);
                    }
                    dragCallFired = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move of a gesture aborts any scroller motion and clears the fling
                // flags, so the finger takes over from an animation in progress.
                if (touching) {
                    dragging = true;
                    nestedFlingHandling = false;
                    overScrolling = false; // cancel fling
                    resetTouch();
                }
                float moveX = e.getRawX() - downX;
                float moveY = e.getRawY() - downY;
                // Before the direction locks, the vertical layout asks ancestors not to intercept
                // when vertical movement dominates. For example, moveX 5 and moveY 30 gives true.
                // The horizontal layout uses the reverse test.
                if (!directionLocked && disallowInterceptEnabled) {
                    ViewParent parent = getParent();
                    if (isVertical()) {
                        boolean requestDisallow = Math.abs(moveX) < Math.abs(moveY);
                        parent.requestDisallowInterceptTouchEvent(requestDisallow);
                        requestDisallowIntercept(requestDisallow);
                    } else {
                        boolean requestDisallow = Math.abs(moveX) >= Math.abs(moveY);
                        parent.requestDisallowInterceptTouchEvent(requestDisallow);
                        requestDisallowIntercept(requestDisallow);
                    }
                }
                moveCount++;
                // The third move locks the direction, so later moves keep whatever intercept
                // request was made last.
                if (moveCount > 2) {
                    directionLocked = true;
                }
                return super.dispatchTouchEvent(e);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (disallowInterceptEnabled) {
                    ViewParent parent = getParent();
                    parent.requestDisallowInterceptTouchEvent(false);
                    requestDisallowIntercept(false);
                }
                // On release, the header or footer is told only if it is displaced or releasing.
                // The callback still checks for a release-to status, and the header call is also
                // gated by notifyLoadMoreCallback here.
                if (isHeaderOffset() && notifyLoadMoreCallback) {
                    refreshCallbacks.onRelease();
                }
                if (isFooterOffset() && notifyLoadMoreCallback) {
                    loadMoreCallbacks.onRelease();
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }
    protected void resetTouch() {
        // Aborting the scroller stops computeScroll from moving views under the finger.
        stopScroller();
        touching = false;
    }
    protected void stopScroller() {
        if (overScroller != null && !overScroller.isFinished()) {
            overScroller.abortAnimation();
        }
    }

    // ============================================ 嵌套滑动 ================================================

    private final NestedScrollingParentHelper parentHelper;//父容器帮助类
    private final NestedScrollingChildHelper childHelper;//子容器帮助类
    //开始嵌套滑动
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Accepts a nested scroll only on API 21+ and only if it includes this layout's own axis.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isVertical()) {
                return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
            } else {
                return (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
            }
        }
        return false;
    }
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            parentHelper.onNestedScrollAccepted(child, target, axes);
            // Only the vertical bit of the axes is passed on to this layout's own ancestors.
            childHelper.startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
        }
    }
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogUtils.log(tag, "onNestedPreScroll: " + dx + ", " + dy + ", moveDistance: " + moveDistance);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handlePreScroll(dx, dy, consumed);
        }
    }

    /**
     * Before the child scrolls, a move back toward rest is taken by this layout first to shrink
     * the current offset. Only what is left over is forwarded to the outer parents through
     * childHelper.
     */
    private void handlePreScroll(int dx, int dy, int[] consumed) {
        if (isVertical()) {
            // Vertical header case: positive dy while the header is showing. For example, with
            // moveDistance 40 and dy 100, 40 is consumed, the header and content return to 0, the
            // status goes to default, and the remaining 60 is offered to the outer parents.
            if (dy > 0 && moveDistance > 0) {
                if (dy > moveDistance) {
                    // Compound assignment truncates the float moveDistance into the int slot.
                    consumed[1] += moveDistance;
                    if (canRefresh()) {
                        moveRefreshHeaderSettle(0);
                        setStatus(STATUS_DEFAULT);
                        refreshCallbacks.onComplete();
                    }
                    int remainder = dy - (int) moveDistance;
                    translateContent(0);
                    if (childHelper.dispatchNestedPreScroll(dx, remainder, parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                    return;
                }
                // Smaller move that stays on the header side. For example, with moveDistance 40
                // and dy 10, all 10 is consumed, the new offset is 30, and the status is
                // recomputed against refreshHeaderMaxOffset.
                consumed[1] += dy;
                if (canRefresh()) {
                    moveRefreshHeaderSettle(moveDistance - dy);
                    if (moveDistance - dy > refreshHeaderMaxOffset) {
                        setStatus(STATUS_RELEASE_TO_REFRESH);
                    } else if (moveDistance - dy > 0) {
                        setStatus(STATUS_SWIPING_TO_REFRESH);
                    } else {
                        setStatus(STATUS_DEFAULT);
                        refreshCallbacks.onComplete();
                    }
                }
                translateContent(moveDistance - dy);
                // Only the cross-axis dx is forwarded here, because this layout consumed all of
                // dy.
                if (childHelper.dispatchNestedPreScroll(dx, 0, parentConsumed, parentOffsetInWindow)) {
                    consumed[0] += parentConsumed[0];
                }
                return;
            }
            // Vertical footer case: negative dy while the footer is showing. For example, with
            // moveDistance -50 and dy -80, -50 is consumed, the offset returns to 0, and -30 is
            // offered to the outer parents.
            if (dy < 0 && moveDistance < 0) {
                if (dy < moveDistance) {
                    consumed[1] += moveDistance;
                    if (canLoadMore()) {
                        moveLoadMoreFooter(0);
                        setStatus(STATUS_DEFAULT);
                        if (notifyLoadMoreCallback) {
                            loadMoreCallbacks.onComplete();
                        }
                    }
                    int remainder = dy - (int) moveDistance;
                    translateContent(0);
                    if (childHelper.dispatchNestedPreScroll(dx, remainder, parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                    return;
                }
                consumed[1] += dy;
                if (canLoadMore()) {
                    moveLoadMoreFooter(moveDistance - dy);
                    // While an auto load is running, the status is frozen even though the footer
                    // and content still move.
                    if (!(autoLoadMore && isLoadingMore())) {
                        if (moveDistance - dy < loadMoreFooterMaxOffset) {
                            setStatus(STATUS_RELEASE_TO_LOAD_MORE);
                        } else if (moveDistance - dy < 0) {
                            setStatus(STATUS_SWIPING_TO_LOAD_MORE);
                        } else {
                            setStatus(STATUS_DEFAULT);
                            if (notifyLoadMoreCallback) {
                                loadMoreCallbacks.onComplete();
                            }
                        }
                    } else {
                        LogUtils.log(tag, "onPreScroll " + "mStatus:" + status + ", " + "AutoLoadMore not change status");
                    }
                }
                translateContent(moveDistance - dy);
                if (childHelper.dispatchNestedPreScroll(dx, 0, parentConsumed, parentOffsetInWindow)) {
                    consumed[0] += parentConsumed[0];
                }
                return;
            }
            // At rest during a finger drag, positive dy is offered to the outer parents before the
            // child scrolls, provided nested scrolling is enabled.
            if (nestedScrollingEnabled && dragging) {
                if (dy > 0) {
                    if (childHelper.dispatchNestedPreScroll(dx, dy, parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                }
            }
        } else {
            // dx > 0, mMoveDistance > 0, case 1
            if (dx > 0 && moveDistance > 0) {
                // Horizontal mirror of the vertical header case, using dx in place of dy.
                if (dx > moveDistance) {
                    consumed[0] += moveDistance;
                    if (canRefresh()) {
                        moveRefreshHeaderSettle(0);
                        setStatus(STATUS_DEFAULT);
                        refreshCallbacks.onComplete();
                    }
                    int remainder = dx - (int) moveDistance;
                    translateContent(0);
                    if (childHelper.dispatchNestedPreScroll(remainder, dy, parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                    return;
                }
                consumed[0] += dx;
                if (canRefresh()) {
                    moveRefreshHeaderSettle(moveDistance - dx);
                    if (moveDistance - dx > refreshHeaderMaxOffset) {
                        setStatus(STATUS_RELEASE_TO_REFRESH);
                    } else if (moveDistance - dx > 0) {
                        setStatus(STATUS_SWIPING_TO_REFRESH);
                    } else {
                        setStatus(STATUS_DEFAULT);
                        refreshCallbacks.onComplete();
                    }
                }
                translateContent(moveDistance - dx);
                if (childHelper.dispatchNestedPreScroll(0, dy, parentConsumed, parentOffsetInWindow)) {
                    consumed[1] += parentConsumed[1];
                }
                return;
            }
            // dx < 0, mMoveDistance < 0, case 2
            if (dx < 0 && moveDistance < 0) {
                // Horizontal mirror of the vertical footer case.
                if (dx < moveDistance) {
                    consumed[0] += moveDistance;
                    if (canLoadMore()) {
                        moveLoadMoreFooter(0);
                        setStatus(STATUS_DEFAULT);
                        if (notifyLoadMoreCallback) {
                            loadMoreCallbacks.onComplete();
                        }
                    }
                    int remainder = dx - (int) moveDistance;
                    translateContent(0);
                    if (childHelper.dispatchNestedPreScroll(remainder, dy, parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                    return;
                }
                consumed[0] += dx;
                if (canLoadMore()) {
                    moveLoadMoreFooter(moveDistance - dx);
                    if (!(autoLoadMore && isLoadingMore())) {
                        if (moveDistance - dx < loadMoreFooterMaxOffset) {
                            setStatus(STATUS_RELEASE_TO_LOAD_MORE);
                        } else if (moveDistance - dx < 0) {
                            setStatus(STATUS_SWIPING_TO_LOAD_MORE);
                        } else {
                            setStatus(STATUS_DEFAULT);
                            if (notifyLoadMoreCallback) {
                                loadMoreCallbacks.onComplete();
                            }
                        }
                    } else {
                        LogUtils.log(tag, "onPreScroll " + "mStatus:" + status + ", " + "AutoLoadMore not change status");
                    }
                }
                translateContent(moveDistance - dx);
                if (childHelper.dispatchNestedPreScroll(0, dy, parentConsumed, parentOffsetInWindow)) {
                    consumed[1] += parentConsumed[1];
                }
                return;
            }
            // NestedPreScroll
            if (nestedScrollingEnabled && dragging) {
                if (dx > 0) {
                    if (childHelper.dispatchNestedPreScroll(dx, dy, parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                }
            }
        }
    }

    //处理滚动结果
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.log(tag, "onNestedScroll, Consumed = " + dxConsumed + ", " + dyConsumed + ", Unconsumed = " + dxUnconsumed +
                    ", " + dyUnconsumed + ", moveDistance: " + moveDistance);
            // The child's scroll is first dispatched to this layout's ancestors. Any distance they
            // move the window by is added to the unconsumed amount before handleScroll runs.
            boolean scrolled = childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, parentOffsetInWindow);
            LogUtils.log(tag, "scrolled: " + scrolled + ", mParentOffsetInWindow: " + parentOffsetInWindow[0] +
                    ", " + parentOffsetInWindow[1]);
            // If no ancestor scrolled, the direct parent is asked not to intercept, so this layout
            // keeps the gesture while it overscrolls.
            if (!scrolled) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            if (isVertical()) {
                handleScroll(dyUnconsumed + parentOffsetInWindow[1]);
                return;
            }
            handleScroll(dxUnconsumed + parentOffsetInWindow[0]);
        }
    }

    /**
     * distance > 0 -> header
     * distance < 0 -> footer
     *
     * @param distance distance
     */
    private void handleScroll(float distance) {
        // Zero leftover changes nothing, so there is no status change and no callback.
        if (distance == 0) {
            return;
        }
        // While refreshing with interceptRefreshFling on, leftover scroll with a negative sign is
        // ignored and the header offset is left unchanged.
        if (interceptRefreshFling && canRefresh()) {
            if (distance < 0 && isRefreshing()) {
                LogUtils.log(tag, "onScroll: return");
                return;
            }
        }
        // For example, at rest with 30 unconsumed and damping 1, totalDistance = 0 + 30 * -1 =
        // -30, which reveals the footer.
        float totalDistance = moveDistance + applyDamping(distance) * scrollFactor;
        // From default, the sign of the new offset picks the side: the matching reset callback
        // runs, then the status becomes swiping. With neither side possible, the status stays
        // default.
        if (Status.isStatusDefaultValue(status)) {
            if (canRefresh() && totalDistance > 0) {
                LogUtils.log(tag, "distance > 0 onScroll " + "mStatus:" + status + ", " + "case of isStatusDefault " +
                        "will call mRefreshCallback.onPrepare()");
                refreshCallbacks.onReset();
                setStatus(STATUS_SWIPING_TO_REFRESH);
            } else if (canLoadMore() && totalDistance < 0) {
                LogUtils.log(tag, "distance < 0 onScroll " + "mStatus:" + status + ", " + "case of isStatusDefault " +
                        "will call mLoadMoreCallback.onPrepare()");
                if (notifyLoadMoreCallback) {
                    loadMoreCallbacks.onReset();
                }
                setStatus(STATUS_SWIPING_TO_LOAD_MORE);
            }
        }
        if (canRefresh() && Status.isRefreshSide(status)) {
            // Once in release-to-refresh, the status is kept even if the offset drops back below
            // the threshold. Only pre-scroll toward rest downgrades it.
            if (!Status.isReleaseToRefreshStatus(status)) {
                if (totalDistance >= refreshHeaderMaxOffset) {
                    LogUtils.log(tag, "onScroll " + "mStatus:" + status + "--> STATUS.STATUS_RELEASE_TO_REFRESH");
                    setStatus(STATUS_RELEASE_TO_REFRESH);
                } else {
                    LogUtils.log(tag, "onScroll " + "mStatus:" + status + "--> STATUS.STATUS_SWIPING_TO_REFRESH");
                    setStatus(STATUS_SWIPING_TO_REFRESH);
                }
            }
            moveRefreshHeaderSettle(totalDistance);
        } else if (canLoadMore() && Status.isLoadMoreSide(status)) {
            if (!Status.isReleaseToLoadMoreStatus(status)) {
                if (autoLoadMore && isLoadingMore()) {
                    LogUtils.log(tag, "onScroll " + "mStatus:" + status + ", " + "AutoLoadMore not change status");
                } else {
                    // The footer threshold is negative, so deeper means smaller. For example, -130
                    // <= -120 enters release-to-load-more.
                    if (totalDistance <= loadMoreFooterMaxOffset) {
                        LogUtils.log(tag, "onScroll " + "mStatus:" + status + "--> STATUS.STATUS_RELEASE_TO_LOAD_MORE");
                        setStatus(STATUS_RELEASE_TO_LOAD_MORE);
                    } else {
                        LogUtils.log(tag, "onScroll " + "mStatus:" + status + "--> STATUS.STATUS_SWIPING_TO_LOAD_MORE");
                        setStatus(STATUS_SWIPING_TO_LOAD_MORE);
                    }
                }

            }
            moveLoadMoreFooter(totalDistance);
        }
        // The drag listener and the content translation both receive the new total.
        // translateContent ignores it if it is beyond the limit.
        checkDragDistance(totalDistance);
        translateContent(totalDistance);
    }

    /**
     * Shrinks each step more as the offset grows. For example, with limit 2000 and moveDistance
     * 500, ratio = 0.25 and damping ≈ 2.5 * 0.25 + 1.25^1.2 ≈ 0.625 + 1.307 ≈ 1.93, so a step of
     * 30 becomes 15. At rest, ratio 0 gives damping 1.
     */
    private float applyDamping(float distance) {
        int limit = 0;
        if (isVertical()) {
            limit = distance > 0 ? verticalLoadMoreLimit : verticalRefreshLimit;
        } else {
            limit = distance > 0 ? horizontalRefreshLimit : horizontalLoadMoreLimit;
        }
        if (limit == 0) return distance; // 无限位不处理
        float ratio = Math.abs(moveDistance) / limit;
        float damping = dampingFactorPrimary * (float) Math.pow(ratio, dampingPower)
                + dampingFactorSecondary * (float) Math.pow(1 + ratio, dampingExponent);
        // The cast truncates toward zero, so steps smaller than the damping become 0 and are
        // dropped by handleScroll.
        return (int) (distance / damping);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A true result from handlePreFling consumes the fling. Otherwise the outer parents
            // get a chance to consume it.
            return handlePreFling(velocityX, velocityY)
                    || childHelper.dispatchNestedPreFling(velocityX, velocityY);
        }
        return false;
    }

    private boolean handlePreFling(float velocityX, float velocityY) {
        LogUtils.log(tag, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY +
                ", moveDistance = " + moveDistance);
        // first fling
        if (moveDistance == 0f) {
            if (isVertical()) {
                if (!verticalRefreshEnabled && velocityY < 0) {
                    // to child
                    return false;
                }
                if (!verticalLoadMoreEnabled && velocityY > 0) {
                    // to child
                    return false;
                }
            } else {
                if (!horizontalLoadMoreEnabled && velocityX < 0) {
                    return false;
                }
                if (!horizontalRefreshEnabled && velocityX > 0) {
                    return false;
                }
            }
        }
        // 刷新fling特殊拦截处理
        if (interceptRefreshFling && canRefresh()) {
            if (velocityY < 0 && isRefreshing()) {
                // intercept
                return true;
            }
        }
        // A fling that arrives while springing back or bounding is consumed, so the running
        // animation is not disturbed.
        if (overScrolling) {
            LogUtils.log(tag, "PreFling forbidden, Is over scrolling!");
            return true;
        }

        // fling to content while mMoveDistance != 0
        if (isVertical()) {
            // A fling that would carry an offset content back toward rest (for example, velocityY
            // > 0 while the header shows) is consumed, so the child does not fling while it is
            // displaced.
            if (velocityY > 0 && moveDistance > 0 || velocityY < 0 && moveDistance < 0) {
                LogUtils.log(tag, "PreFling forbidden!");
                return true;
            }
        } else {
            if (velocityX > 0 && moveDistance > 0 || velocityX < 0 && moveDistance < 0) {
                LogUtils.log(tag, "PreFling forbidden!");
                return true;
            }
        }
        // do fling
        startFling(velocityX, velocityY);
        return false;
    }
    private void startFling(float velocityX, float velocityY) {
        if (isVertical()) {
            lastScrollerY = 0;
            // The fling starts at 0 with unbounded limits. Only the per-frame change matters, and
            // lastScrollerY is reset to match.
            overScroller.fling(0, 0, 0, (int)velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            lastScrollerX = 0;
            overScroller.fling(0, 0, (int)velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Post-fling is forwarded to the ancestors on API 21+. Below that, it is reported as
            // consumed.
            return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
        }
        return true;
    }
    @Override
    public void onStopNestedScroll(View target) {
        LogUtils.log(tag, "onStopNestedScroll " + "mMoveDistance: " + moveDistance + ", " + "Status: " + Status.describeStatus(status));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            parentHelper.onStopNestedScroll(target);
            // Nothing springs if the content is at rest. Otherwise overScrolling is set, so
            // computeScroll treats the scroller position as the absolute offset.
            if (moveDistance != 0) {
                overScrolling = true;
                if (isVertical()) {
                    // Release past the header threshold: spring from the current offset to
                    // refreshHeaderMaxOffset (for example, 220 to 150), then enter refreshing and
                    // notify.
                    if (canRefresh() && Status.isReleaseToRefreshStatus(status)) {
                        overScroller.startSpringbackY((int) moveDistance,
                                (int) refreshHeaderMaxOffset, 0);
                        setStatus(STATUS_REFRESHING);
                        refreshCallbacks.onRefreshStart();
                    } else if (canLoadMore() && Status.isReleaseToLoadMoreStatus(status)) {
                        overScroller.startSpringbackY((int) moveDistance,
                                (int) loadMoreFooterMaxOffset, 0);
                        setStatus(STATUS_LOADING_MORE);
                        if (notifyLoadMoreCallback) {
                            loadMoreCallbacks.onLoadMore();
                        }
                    } else if (canLoadMore() && autoLoadMore && isLoadingMore()) {
                        if (moveDistance < loadMoreFooterMaxOffset) {
                            LogUtils.log(tag, "onStopNestedScroll(): AutoLoadMore spring back !");
                            overScroller.startSpringbackY((int) moveDistance,
                                    (int) loadMoreFooterMaxOffset, 0);
                        } else {
                            LogUtils.log(tag, "onStopNestedScroll(): AutoLoadMore not spring back !");
                            overScroller.setFinished(true);
                        }
                    } else if (!Status.isRefreshingStatus(status) && !Status.isLoadingMoreStatus(status)) {
                        overScroller.startSpringbackY((int) moveDistance, 0, 0);
                    } else if (springBackWhenIdle) {
                        overScroller.startSpringbackY((int) moveDistance, 0, 0);
                    }
                } else {
                    if (canRefresh() && Status.isReleaseToRefreshStatus(status)) {
                        overScroller.startSpringbackX((int) moveDistance,
                                (int) refreshHeaderMaxOffset, 0);
                        setStatus(STATUS_REFRESHING);
                        refreshCallbacks.onRefreshStart();
                    } else if (canLoadMore() && Status.isReleaseToLoadMoreStatus(status)) {
                        overScroller.startSpringbackX((int) moveDistance,
                                (int) loadMoreFooterMaxOffset, 0);
                        setStatus(STATUS_LOADING_MORE);
                        if (notifyLoadMoreCallback) {
                            loadMoreCallbacks.onLoadMore();
                        }
                    } else if (canLoadMore() && autoLoadMore && isLoadingMore()) {
                        if (moveDistance < loadMoreFooterMaxOffset) {
                            LogUtils.log(tag, "onStopNestedScroll(): AutoLoadMore spring back !");
                            overScroller.startSpringbackX((int) moveDistance,
                                    (int) loadMoreFooterMaxOffset, 0);
                        } else {
                            LogUtils.log(tag, "onStopNestedScroll(): AutoLoadMore not spring back !");
                            overScroller.setFinished(true);
                        }
                    } else if (!Status.isRefreshingStatus(status) && !Status.isLoadingMoreStatus(status)) {
                        overScroller.startSpringbackX((int) moveDistance, 0, 0);
                    } else if (springBackWhenIdle) {
                        overScroller.startSpringbackX((int) moveDistance, 0, 0);
                    }
                }
                // Schedules a frame, so computeScroll starts applying the spring.
                postInvalidateOnAnimation();
            }
            childHelper.stopNestedScroll();
        }
    }

    @Override
    public void computeScroll() {
        // The first branch runs once the scroller is done. The second branch applies the
        // scroller's motion and schedules the next frame.
        if (overScroller == null || overScroller.isFinished() || !overScroller.computeScrollOffset()) {
            // scroll end, callbacks
            LogUtils.log(tag, "computeScroll finish!");
            // Finish callbacks fire only when an overscroll or a nested fling has just ended and
            // the view is back at its laid-out position.
            if (overScrolling || nestedFlingHandling) {
                if (isHeaderAtRest()) {
                    refreshCallbacks.onFinish();
                }
                if (isFooterAtRest() && notifyLoadMoreCallback) {
                    loadMoreCallbacks.onFinish();
                }
            }
            releasing = false;
            overScrolling = false;
            nestedFlingHandling = false;
            dragCallFired = false; // reset
            // A disable that was deferred through loadMorePending is applied now that no animation
            // is moving the footer.
            if (loadMorePending) {
                setLoadMoreEnabled(false);
            }
        } else {
            if (isVertical()) {
                // Per-frame delta of an ongoing child fling. Its sign shows which edge the fling
                // is heading to.
                int scrollerY = overScroller.getCurrY();
                int offset = scrollerY - lastScrollerY;
                lastScrollerY = scrollerY;
                // case 1:
                if (!overScrolling && offset < 0
                        && moveDistance >= 0 && !ViewScrollUtils.canScrollUp(contentView)) {
                    beginFling(offset, 0);
                    // case 2:
                } else if (!overScrolling && offset > 0
                        && moveDistance <= 0 && !ViewScrollUtils.canScrollDown(contentView)) {
                    beginFling(offset, 1);
                } else {
                    // case 3, 4
                    if (nestedFlingHandling) {
                        if (isFooterOffset()) {
                            moveLoadMoreFooter(scrollerY);
                        }
                    } else if (overScrolling) {
                        if (isHeaderOffset()) {
                            moveRefreshHeaderSettle(scrollerY);
                        } else if (isFooterOffset()) {
                            moveLoadMoreFooter(scrollerY);
                        }
                        handleFlingMove(scrollerY);
                    }
                }
            } else {
                int scrollerX = overScroller.getCurrX();
                int offset = scrollerX - lastScrollerX;
                lastScrollerX = scrollerX;
                if(!overScrolling && offset < 0
                        && moveDistance >= 0 && !ViewScrollUtils.canScrollLeft(contentView)) {
                    beginFling(offset, 2);
                } else if (!overScrolling && offset > 0
                        && moveDistance <= 0 && !ViewScrollUtils.canScrollRight(contentView)) {
                    beginFling(offset, 3);
                } else {
                    if (nestedFlingHandling) {
                        if (isFooterOffset()) {
                            moveLoadMoreFooter(scrollerX);
                        }
                    } else if (overScrolling) {
                        if (isHeaderOffset()) {
                            moveRefreshHeaderSettle(scrollerX);
                        } else if (isFooterOffset()) {
                            moveLoadMoreFooter(scrollerX);
                        }
                        handleFlingMove(scrollerX);
                    }
                }
            }
            // Keeps computeScroll running until the scroller reports finished.
            invalidate();
        }
    }
    private void beginFling(int offset, int direction) {
        // overscroll
        overScrolling = true;
        flingDirection = direction;
        startOverScrollAnimation(direction, offset);
    }
    private void updateHeaderAlpha(float distance) {
        // At zero offset the header is fully transparent. Past the threshold it is opaque. In
        // between, alpha rises linearly. A negative distance leaves the alpha as it is.
        if (distance == 0) {
            if (refreshHeader.getAlpha() != 0f) {
                refreshHeader.setAlpha(0f);
            }
            LogUtils.log(tag, "header alpha: " + "0");
            return;
        }
        if (distance > 0) {
            if (distance > refreshHeaderMaxOffset) {
                if (refreshHeader.getAlpha() != 1f) {
                    refreshHeader.setAlpha(1f);
                }
                return;
            }
            // For example, 75 / 150 gives alpha 0.5.
            float alphaValue = distance / refreshHeaderMaxOffset;
            if (alphaValue < 0) {
                alphaValue = 0f;
            }
            if (alphaValue > 1f) {
                alphaValue = 1f;
            }
            refreshHeader.setAlpha(alphaValue);
            LogUtils.log(tag, "header alpha: " + alphaValue);
        }
    }

    private void updateFooterAlpha(float distance){
        if (distance == 0) {
            if (loadMoreFooter.getAlpha() != 0f) {
                loadMoreFooter.setAlpha(0f);
            }
            LogUtils.log(tag, "footer alpha: " + "0");
            return;
        }

        if (distance < 0) {
            if (distance < loadMoreFooterMaxOffset) {
                if (loadMoreFooter.getAlpha() != 1f) {
                    loadMoreFooter.setAlpha(1f);
                }
                return;
            }
            // Both values are negative, so the ratio is positive. For example, -60 / -120 gives
            // alpha 0.5.
            float alphaValue = distance / loadMoreFooterMaxOffset;
            if (alphaValue < 0) {
                alphaValue = 0f;
            }
            if (alphaValue > 1f) {
                alphaValue = 1f;
            }
            loadMoreFooter.setAlpha(alphaValue);
            LogUtils.log(tag, "footer alpha: " + alphaValue);
        }
    }

    private void handleFlingMove(float distance) {
        // directions 0 and 2 move the header, 1 and 3 the footer
        if (flingDirection == 0 || flingDirection == 2) {
            moveRefreshHeaderByFling(distance);
        } else if (flingDirection == 1 || flingDirection == 3) {
            moveLoadMoreFooterByFling(distance);
        }
        translateContent(distance);
    }

    /**
     * The offset is moved into the content's own scroll and its translation is cleared. For
     * example, moveDistance -120 scrolls by 120 and then sets translation to 0. moveDistance is
     * zeroed without notifying scrollListener.
     */
    protected void resetContentPosition() {
        if (isVertical()) {
            contentView.scrollBy(0, (int) -moveDistance);
            contentView.setTranslationY(0f);
        } else {
            contentView.scrollBy((int) -moveDistance, 0);
            contentView.setTranslationX(0f);
        }
        moveDistance = 0;
    }
    /**
     * True only when the header's position equals its laid-out coordinate, meaning it has no
     * translation.
     */
    private boolean isHeaderAtRest() {
        if (isVertical()) {
            return canRefresh() && refreshHeader.getY() == headerInitialOffset;
        }
        return canRefresh() && refreshHeader.getX() == headerInitialOffset;
    }

    private boolean isFooterAtRest() {
        if (isVertical()) {
            return canLoadMore() && loadMoreFooter.getY() == footerInitialOffset;
        }
        return canLoadMore() && loadMoreFooter.getX() == footerInitialOffset;
    }
    private boolean isHeaderOffset() {
        if (isVertical()) {
            // Also true while releasing, even if the header's position has already returned to its
            // laid-out coordinate.
            return canRefresh() && (refreshHeader.getY() != headerInitialOffset || releasing);
        }
        return canRefresh() && (refreshHeader.getX() != headerInitialOffset || releasing);
    }

    private boolean isFooterOffset() {
        if (isVertical()) {
            return canLoadMore() && (loadMoreFooter.getY() != footerInitialOffset || releasing);
        }
        return canLoadMore() && (loadMoreFooter.getX() != footerInitialOffset || releasing);
    }
    /**
     * Like moveRefreshHeaderSettle, except that the triggered flag passed to onPull is always
     * true.
     */
    private void moveRefreshHeaderByFling(float distance) {
        if (!canRefresh()) {
            return;
        }
        // Negative offsets belong to the footer and leave the header untouched.
        if (distance < 0) {
            // header only
            return;
        }
        if (isVertical()) {
            // Offsets beyond the larger limit on the axis are ignored, and the header keeps its
            // last translation.
            if (Math.abs(distance) > Math.max(verticalRefreshLimit, verticalLoadMoreLimit)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(horizontalRefreshLimit, horizontalLoadMoreLimit)) {
                return;
            }
        }
        updateHeaderAlpha(distance); // fade in
        // Below the threshold, the header follows the offset one to one. Beyond it, the header
        // follows the scaled offset, and onPull reports that it is over the threshold.
        if (distance < refreshHeaderMaxOffset) {
            refreshCallbacks.onPull((int) distance, false, true, !releasing);
            // sticky
        } else {
            distance = scaleHeaderOffset(distance);
            refreshCallbacks.onPull((int) distance, true, true, !releasing);
            // over drag
        }
        if (isVertical()) {
            refreshHeader.setTranslationY(distance);
        } else {
            refreshHeader.setTranslationX(distance);
        }
    }

    private void moveRefreshHeaderSettle(float distance) {
        if (!canRefresh()) {
            return;
        }
        if (distance < 0) {
            // header only
            return;
        }
        if (isVertical()) {
            if (Math.abs(distance) > Math.max(verticalRefreshLimit, verticalLoadMoreLimit)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(horizontalRefreshLimit, horizontalLoadMoreLimit)) {
                return;
            }
        }
        updateHeaderAlpha(distance); // fade in
        if (distance < refreshHeaderMaxOffset) {
            // Here the triggered flag mirrors releasing, and the last flag is its inverse.
            refreshCallbacks.onPull((int) distance, false, releasing, !releasing);
            // sticky
        } else {
            distance = scaleHeaderOffset(distance);
            refreshCallbacks.onPull((int) distance, true, releasing, !releasing);
            // over drag
        }
        if (isVertical()) {
            refreshHeader.setTranslationY(distance);
        } else {
            refreshHeader.setTranslationX(distance);
        }
    }
    /**
     * Beyond the threshold the offset is averaged with the threshold. For example, with header
     * threshold 150 and divisor 2, 200 becomes (200 + 150) / 2 = 175. With footer threshold -150,
     * -200 becomes -175.
     */
    private float scaleHeaderOffset(float distance) {
        if (distance == 0) return distance;
        if (distance > 0) {
            return (distance + refreshHeaderMaxOffset) / offsetDivisor;
        }
        return (distance + loadMoreFooterMaxOffset) / offsetDivisor;
    }
    private void moveLoadMoreFooterByFling(float distance) {
        if (!canLoadMore()) {
            return;
        }
        // Positive offsets belong to the header and leave the footer untouched.
        if (distance > 0) {
            // footer only
            return;
        }
        if (isVertical()) {
            if (Math.abs(distance) > Math.max(verticalRefreshLimit, verticalLoadMoreLimit)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(horizontalRefreshLimit, horizontalLoadMoreLimit)) {
                return;
            }
        }
        updateFooterAlpha(distance); // fade in
        // The footer threshold is negative, so a greater value is shallower. Within the threshold,
        // the footer follows the offset directly.
        if (distance > loadMoreFooterMaxOffset) {
            if (isVertical()) {
                loadMoreFooter.setTranslationY(distance);
            } else {
                loadMoreFooter.setTranslationX(distance);
            }
            if (notifyLoadMoreCallback) {
                LogUtils.log(tag, "transFooterByFling(): onMove distance = " + distance);
                loadMoreCallbacks.onPull((int) distance, false, true, !releasing);
            }
            // sticky
            return;
        }
        // Past the threshold, the fling acts only from default: it moves the footer to the scaled
        // offset and starts loading. In any other state the footer is not moved.
        if (Status.isStatusDefaultValue(status)) {
            distance = scaleHeaderOffset(distance);
            if (isVertical()) {
                loadMoreFooter.setTranslationY(distance);
            } else {
                loadMoreFooter.setTranslationX(distance);
            }
            setStatus(STATUS_LOADING_MORE);
            if (notifyLoadMoreCallback) {
                LogUtils.log(tag, "transFooterByFling(): onLoadMore");
                loadMoreCallbacks.onPull((int) distance, true, true, !releasing);
                loadMoreCallbacks.onLoadMore();
            }
        }
    }

    /**
     * Footer counterpart of moveRefreshHeaderSettle, used during drag, pre-scroll and spring-back.
     */
    private void moveLoadMoreFooter(float distance) {
        if (!canLoadMore()) {
            return;
        }
        if (distance > 0) {
            // footer only
            return;
        }
        if (isVertical()) {
            if (Math.abs(distance) > Math.max(verticalRefreshLimit, verticalLoadMoreLimit)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(horizontalRefreshLimit, horizontalLoadMoreLimit)) {
                return;
            }
        }
        updateFooterAlpha(distance); // fade in
        if (distance > loadMoreFooterMaxOffset) {
            if (isVertical()) {
                loadMoreFooter.setTranslationY(distance);
            } else {
                loadMoreFooter.setTranslationX(distance);
            }
            if (notifyLoadMoreCallback) {
                // With autoLoadMore on, any move in a state that is neither default nor loading
                // starts loading immediately instead of waiting for a release.
                if (autoLoadMore && !isLoadingMore() && !isStatusDefault()) {
                    LogUtils.log(tag, "transFooter onAutoLoadMore distances = " + distance);
                    setStatus(STATUS_LOADING_MORE);
                    loadMoreCallbacks.onLoadMore();
                } else {
                    loadMoreCallbacks.onPull((int) distance, false, false, !releasing);
                }
            }
            // sticky
        } else {
            // Past the threshold, the footer is placed at the scaled offset. For example, -200
            // with threshold -120 and divisor 2 becomes -160.
            distance = scaleHeaderOffset(distance);
            if (isVertical()) {
                loadMoreFooter.setTranslationY(distance);
            } else {
                loadMoreFooter.setTranslationX(distance);
            }
            if (notifyLoadMoreCallback) {
                if (autoLoadMore && !isLoadingMore() && !isStatusDefault()) {
                    LogUtils.log(tag, "transFooter onAutoLoadMore MaxOffset");
                    setStatus(STATUS_LOADING_MORE);
                    loadMoreCallbacks.onLoadMore();
                } else {
                    loadMoreCallbacks.onPull((int) distance, true, false, !releasing);
                }
            }
        }
    }
    private ValueAnimator footerAlphaAnimator;
    /**
     * Starts the bound-back animation after an overscroll.
     *
     * @param orientation orientation
     * @param offset offset
     */
    private void startOverScrollAnimation(int orientation, float offset) {
        // The bound-back starts at 0 with the scroller's current velocity scaled and negated. For
        // example, a velocity of 3000 with multiplier 1 starts at -3000, so the motion runs away
        // from the edge that was hit and settles on the target.
        if (isVertical()) {
            int velocity = (int) (overScroller.getCurrVelocityY() * velocityMultiplier);
            LogUtils.log(tag, "overScroll offset= " + offset + " velocity= " + velocity + ", orientation= " + orientation);
            if (orientation == 0) {
                // A top overshoot settles back to 0, while a bottom overshoot with load more
                // enabled settles at the footer threshold, leaving the footer visible.
                overScroller.startBoundBackY(0, 0, -velocity);
            } else if (orientation == 1) {
                if (canLoadMore()) {
                    overScroller.startBoundBackY(0, (int) loadMoreFooterMaxOffset, -velocity);
                } else {
                    overScroller.startBoundBackY(0, 0, -velocity);
                }
            }
        } else {
            int velocity = (int) (overScroller.getCurrVelocityX() * velocityMultiplier);
            LogUtils.log(tag, "overScroll offset= " + offset + " velocity= " + velocity + ", orientation= " + orientation);
            if (orientation == 2) {
                overScroller.startBoundBackX(0, 0, -velocity);
            } else if (orientation == 3) {
                if (canLoadMore()) {
                    overScroller.startBoundBackX(0, (int) loadMoreFooterMaxOffset, -velocity);
                } else {
                    overScroller.startBoundBackX(0, 0, -velocity);
                }
            }
        }
        postInvalidateOnAnimation();
    }
    /**
     * translate child view
     * @param distance distance
     */
    private void translateContent(float distance) {
        // Positive offsets are applied only when refresh is enabled on both axes, and negative
        // offsets only when load more is enabled on both. A rejected offset leaves moveDistance
        // and the translation unchanged.
        if (!(horizontalRefreshEnabled && verticalRefreshEnabled) && distance > 0) {
            return;
        }
        if (!(horizontalLoadMoreEnabled && verticalLoadMoreEnabled) && distance < 0) {
            return;
        }
        if (isVertical()) {
            // An offset beyond the larger limit on the current axis is ignored rather than
            // clamped.
            if (Math.abs(distance) > Math.max(verticalRefreshLimit, verticalLoadMoreLimit)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(horizontalRefreshLimit, horizontalLoadMoreLimit)) {
                return;
            }
        }
        LogUtils.log(tag, "transContent:" + distance);
        // moveDistance is written only after all checks pass, so it always matches the content's
        // applied translation.
        moveDistance = distance;
        if (contentView != null) {
            if (isVertical()) {
                contentView.setTranslationY(moveDistance);
            } else {
                contentView.setTranslationX(moveDistance);
            }
            // The listener gets each applied offset. The per-side callbacks are handled by the
            // header and footer move methods.
            if (scrollListener != null) {
                scrollListener.onSpringOffset(moveDistance);
            }
        }
    }



    // ----------------------  滚动回调 -----------------------------

    private ScrollListener scrollListener;

    protected void setStatus(int status) {
        // Logs the transition and stores the value unchecked, so callers must pass one of the
        // constants.
        LogUtils.log(tag, "setStatus from:" + Status.describeStatus(this.status)
                + " to:" + Status.describeStatus(status));
        this.status = status;
    }
    /**
     * The constants are ordered so that their sign gives the side: isRefreshSide is status < 0 and
     * isLoadMoreSide is status > 0. STATUS_DEFAULT is private, but the Status helpers expose
     * checks on it.
     */
    public static final int STATUS_REFRESH_RETURNING = -4;
    public static final int STATUS_REFRESHING = -3;
    public static final int STATUS_RELEASE_TO_REFRESH = -2;
    public static final int STATUS_SWIPING_TO_REFRESH = -1;
    private static final int STATUS_DEFAULT = 0;
    public static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
    public static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
    public static final int STATUS_LOADING_MORE = 3;
    public static final int STATUS_LOAD_MORE_RETURNING = 4;
    /**
     * Every axis choice in the layout reads this on each call, so a runtime orientation change
     * applies at once.
     */
    protected boolean isVertical() {
        return getOrientation() == LinearLayout.VERTICAL;
    }

    /**
     * Fires the drag listener once per drag when the offset first reaches dragThreshold on the
     * side and axis chosen by dragDirection. For example, with threshold 600 and dragDirection 2,
     * a vertical offset of -610 fires it.
     */
    private void checkDragDistance(float distance) {
        if (dragListener == null) return;
        // The same both-axes switch checks as translateContent apply here, so a side that cannot
        // move never fires.
        if (!(horizontalRefreshEnabled && verticalRefreshEnabled) && distance > 0) return;
        if (!(horizontalLoadMoreEnabled && verticalLoadMoreEnabled) && distance < 0) return;
        if (!dragCallFired && Math.abs(distance) >= dragThreshold) {
            LogUtils.log(tag, "drag distance : " + distance);
            if (getOrientation() == LinearLayout.VERTICAL) {
                if (distance > 0 && dragDirection == 1) {
                    fireDragCall();
                } else if (distance < 0 && dragDirection == 2) {
                    fireDragCall();
                }
            } else {
                if (distance > 0 && dragDirection == 3) {
                    fireDragCall();
                } else if (distance < 0 && dragDirection == 4) {
                    fireDragCall();
                }
            }
        }
    }

    private void fireDragCall() {
        if (dragListener != null) {
            dragListener.onDragTriggered();
            LogUtils.log(tag, "doDragCall complete");
            // Setting the flag only after the call means a listener that throws lets the trigger
            // fire again.
            dragCallFired = true;
        }
    }
    /**
     * Callback for the one-time drag trigger set up through dragDirection and dragThreshold.
     */
    public interface DragListener {
        void onDragTriggered();
    }

    /**
     * Adapter types that let the two callback fields implement both the header or footer interface
     * and NestedRefreshCallback in one object.
     */
    abstract static class RefreshCallbacks implements RefreshHeaderListener, NestedRefreshCallback {}
    abstract static class LoadMoreCallbacks implements LoadMoreListener, NestedRefreshCallback {}
    /**
     * Static helpers that compare a status int against the constants. The layout's public queries
     * and both callback adapters use them.
     */
    public static final class Status {

        public static boolean isRefreshingStatus(int status){
            return status == STATUS_REFRESHING;
        }
        public static boolean isLoadingMoreStatus(int status){
            return status == STATUS_LOADING_MORE;
        }
        public static boolean isReleaseToRefreshStatus(int status){
            return status == STATUS_RELEASE_TO_REFRESH;
        }
        public static boolean isReleaseToLoadMoreStatus(int status){
            return status == STATUS_RELEASE_TO_LOAD_MORE;
        }
        public static boolean isRefreshSide(int status){
            return status < STATUS_DEFAULT;
        }
        public static boolean isLoadMoreSide(int status){
            return status > STATUS_DEFAULT;
        }
        public static boolean isStatusDefaultValue(int status) {
            return status == STATUS_DEFAULT;
        }
        /**
         * Maps each constant to a lowercase name for logs. Any other value keeps
         * "status_illegal!".
         */
        public static String describeStatus(int status){
            String statusDescription = "status_illegal!";
            switch (status){
                case STATUS_REFRESH_RETURNING:
                    statusDescription = "status_refresh_returning";
                    break;
                case STATUS_REFRESHING:
                    statusDescription = "status_refreshing";
                    break;
                case STATUS_RELEASE_TO_REFRESH:
                    statusDescription = "status_release_to_refresh";
                    break;
                case STATUS_SWIPING_TO_REFRESH:
                    statusDescription = "status_swiping_to_refresh";
                    break;
                case STATUS_DEFAULT:
                    statusDescription = "status_default";
                    break;
                case STATUS_SWIPING_TO_LOAD_MORE:
                    statusDescription = "status_swiping_to_load_more";
                    break;
                case STATUS_RELEASE_TO_LOAD_MORE:
                    statusDescription = "status_release_to_load_more";
                    break;
                case STATUS_LOADING_MORE:
                    statusDescription = "status_loading_more";
                    break;
                case STATUS_LOAD_MORE_RETURNING:
                    statusDescription = "status_load_more_returning";
                    break;
                default:
                    break;
            }
            return statusDescription;
        }
    }
}
