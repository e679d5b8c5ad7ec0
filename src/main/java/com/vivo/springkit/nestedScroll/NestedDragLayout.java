/*
 * Wraps its first child and, as a nested-scrolling parent, turns the scroll distance that child
 * cannot use into a damped translation along the layout's orientation, then springs it back to
 * rest. onNestedScroll feeds the unconsumed delta to dragContent, which damps it and hands an
 * absolute value to translateContent, the one place that stores moveDistance and sets the child's
 * translation. onNestedPreScroll pulls displaced content back toward zero before the child
 * scrolls. Flings and stops start a ReboundOverScroller whose positions computeScroll reads every
 * frame. Passing dragCallDistance while status is default fires LoadMoreListener once, until
 * status resets.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.R;
import com.vivo.springkit.log.SpringLog;
import com.vivo.springkit.scroller.ReboundOverScroller;

@Deprecated
public class NestedDragLayout extends LinearLayout implements NestedScrollingParent {

    private final String TAG = "NestedDragLayout";

    private ReboundOverScroller scroller;
    private int lastScrollY;
    private int lastScrollX;

    /**
     * Refresh states are negative and load-more states positive. The values 1 to 4 double as the
     * range setDragCallMode accepts. In the shown code, setStatus only ever receives
     * STATUS_DEFAULT or STATUS_SWIPING_TO_LOAD_MORE.
     */
    private static final int STATUS_DEFAULT = 0x0;
    private static final int STATUS_SWIPING_TO_REFRESH = 0xFFFFFFFF;
    private static final int STATUS_RELEASE_TO_REFRESH = 0xFFFFFFFE;
    private static final int STATUS_REFRESHING = 0xFFFFFFFD;
    private static final int STATUS_REFRESH_RETURNING = 0xFFFFFFFC;
    private static final int STATUS_SWIPING_TO_LOAD_MORE = 0x1;
    private static final int STATUS_RELEASE_TO_LOAD_MORE = 0x2;
    private static final int STATUS_LOADING_MORE = 0x3;
    private static final int STATUS_LOAD_MORE_RETURNING = 0x4;

    /**
     * Edge labels passed to overScroll and springBack. Here RIGHT is 2 and LEFT is 3.
     */
    private static final int ORIENTATION_UP = 0x0;
    private static final int ORIENTATION_DOWN = 0x1;
    private static final int ORIENTATION_LEFT = 0x3;
    private static final int ORIENTATION_RIGHT = 0x2;

    /**
     * Each limit holds the screen height or width in pixels while that edge's overscroll is
     * enabled, and 0 otherwise. A limit of 0 makes dragContent ignore drags toward that edge. The
     * larger limit on an axis caps the absolute translation.
     */
    private int topLimit;
    private int bottomLimit;
    private int rightLimit;
    private int leftLimit;
    /**
     * The larger of the two limits on the current axis, recomputed by updateMaxDistance.
     */
    private int maxDistance;

    /**
     * Child 0, the only child this layout positions and translates. moveDistance below mirrors its
     * current translationX or translationY.
     */
    private View contentView;
    //内容当前的位移距离
    private float moveDistance;
    //每次手势移动后手指move的距离与content移动距离的比率
    private float scrollFactor = -1f;
    //回弹中
    private boolean isSpringingBack = false;

    //  距离上、下、左、右的回滚效果
    private boolean topOverScrollEnable = true;
    private boolean bottomOverScrollEnable = true;
    private boolean leftOverScrollEnable = true;
    private boolean rightOverScrollEnable = true;

    /**
     * Raw screen coordinates at ACTION_DOWN. Each move is compared against them to find the
     * gesture's dominant axis.
     */
    private float downRawX = 0f;
    private float downRawY = 0f;
    /**
     * After more than two moves the drag counts as confirmed, and the parent-intercept decision
     * stops being updated for the rest of the gesture.
     */
    private boolean isDragConfirmed = false;
    private int moveCount = 0;

    /**
     * When false, dispatchTouchEvent returns true without dispatching, so neither this layout nor
     * its children see any touch.
     */
    private boolean touchEnable = true;

    /**
     * Lets dispatchTouchEvent ask ancestors not to intercept when the gesture runs along this
     * layout's orientation.
     */
    private boolean disallowInterceptEnable = false;

    /**
     * 用户手指是否在操作着
     */
    private boolean isTouching = false;

    private final NestedScrollingParentHelper nestedScrollingHelper;
    /**
     * 滑动加速系数
     */
    private float velocityMultiplier = 1.0f;

    /**
     * 弹簧特性参数
     */
    private float resistanceCoefficient = 2.5f;
    /**
     * Read only by dragContent's damping denominator. With these defaults the denominator is 1 at
     * rest and grows as displacement grows.
     */
    private float resistanceExponent = 1.0f;
    private float stiffnessCoefficient = 1.0f;
    private float stiffnessExponent = 1.2f;

    // 下拉刷新、上拉加载更多回调参数
    private LoadMoreListener loadMoreListener;

    /**
     * 下拉刷新、上拉加载更多回调距离
     */
    private float dragCallDistance = 600f;

    /**
     * Stays non-default after a load-more trigger until the scroller finishes or a new touch
     * starts with content at rest. This blocks repeat triggers.
     */
    private int status = STATUS_DEFAULT;

    private final String debugTag = "test>>>";

    /**
     * 回调触发模式（1-4），默认1
     */
    private int dragCallMode = STATUS_SWIPING_TO_LOAD_MORE;

    public NestedDragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Scans only the attributes actually present in XML via getIndexCount, so missing ones keep
     * the field defaults.
     */
    public NestedDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        nestedScrollingHelper = new NestedScrollingParentHelper(this);

        // 判断Android版本和使用接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Nested scrolling is switched on only from API 21. Below that, every nested callback
            // here falls through without effect.
            setNestedScrollingEnabled(true);
        }

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollLayout,
                defStyleAttr, 0);

        try {
            int attrCount = a.getIndexCount();
            for (int i=0; i<attrCount; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.NestedScrollLayout_disallowintercept_enable) {
                    setDisallowInterceptEnable(a.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollLayout_touch_enable) {
                    setTouchEnable(a.getBoolean(attr, true));
                }
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if a setter throws.
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        // Child lookup and scroller creation must come before any drag. The limits use the screen
        // size at this moment and the current edge flags.
        super.onFinishInflate();
        initContentView();
        initScroller();

        int screenHeight = ViewScrollUtils.getScreenHeight(getContext());
        int screenWidth = ViewScrollUtils.getScreenWidth(getContext());
        topLimit = topOverScrollEnable? screenHeight: 0;
        bottomLimit = bottomOverScrollEnable? screenHeight: 0;
        rightLimit = rightOverScrollEnable? screenWidth: 0;
        leftLimit = leftOverScrollEnable? screenWidth: 0;
        updateMaxDistance();
    }

    /**
     * Throws when there is no child. For a RecyclerView or NestedScrollView child it tries the
     * fling effect first and applies the spring effect only if that call returns false.
     */
    private void initContentView() {
        contentView = getChildAt(0);
        if (contentView == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        } else if (contentView instanceof RecyclerView || contentView instanceof NestedScrollView) {
            if (!FlingEffectHelper.applyFlingEffect(getContext(), contentView, true)) {
                SpringEffectHelper.applySpringEffect(getContext(), contentView, true);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Re-measures every child with its margins after the LinearLayout pass. This needs
        // MarginLayoutParams, which LinearLayout's own params provide.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i=0; i<getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only child 0 is placed, at the padding plus margins with its measured size. Dragging
        // moves it through translation, so layout never changes during a drag.
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) contentView
                .getLayoutParams();
        contentView.layout(
                getPaddingLeft() + layoutParams.leftMargin,
                getPaddingTop() + layoutParams.topMargin,
                getPaddingLeft() + layoutParams.leftMargin + contentView.getMeasuredWidth(),
                getPaddingTop() + layoutParams.topMargin + contentView.getMeasuredHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Aborts a running fling or spring so no animation continues on a detached view.
        stopScroller();
    }

    public void setDisallowInterceptEnable(boolean enable) {
        SpringLog.debug(TAG, "setDisalowInterceptEnable, enable = " + enable);
        disallowInterceptEnable = enable;
    }

    public void setTouchEnable(boolean enable) {
        this.touchEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnable) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                moveCount = 0;
                isDragConfirmed = false;
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                // A down with content back at 0 and a leftover status resets to default, so the
                // next drag can trigger load-more again.
                if (moveDistance == 0 && !ScrollStatus.isDefaultStatus(status)) {
                    setStatus(STATUS_DEFAULT);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move of each gesture aborts any running fling or spring and clears
                // isTouching, so this happens once per gesture.
                if (isTouching) {
                    resetTouchState();
                }
                float dx = ev.getRawX() - downRawX;
                float dy = ev.getRawY() - downRawY;
                // For a vertical layout, dx=5 and dy=20 keeps the parent from intercepting, while
                // dx=20 and dy=5 lets it intercept. In a horizontal layout an equal dx and dy
                // counts as horizontal.
                if (!isDragConfirmed && disallowInterceptEnable) {
                    ViewParent parent = getParent();
                    if (getOrientation() == HORIZONTAL) {
                        if (Math.abs(dx) >= Math.abs(dy)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        if (Math.abs(dx) < Math.abs(dy)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }

                // Up to the third move the axis decision is recomputed from the running totals.
                // Once moveCount reaches 3 it is frozen.
                moveCount++;
                if (moveCount > 2) {
                    isDragConfirmed = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releases the intercept lock so the parent can take the next gesture.
                if (disallowInterceptEnable) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        // Every event that gets past the touchEnable check still goes through normal LinearLayout
        // dispatch, so children receive it.
        return super.dispatchTouchEvent(ev);
    }

    // NestedScrollParent

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        // The helper records the accepted axes only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nestedScrollingHelper.onNestedScrollAccepted(child, target, axes);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        boolean assumeMove = false;
        // Accepts a nested scroll only when the child reports movement on this layout's axis.
        // Below API 21 it always refuses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getOrientation() == VERTICAL) {
                assumeMove = (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
            } else {
                assumeMove = (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
            }
        }
        return assumeMove;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        // Only the part the child could not scroll drives the drag. The consumed amounts are just
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SpringLog.debug(debugTag, "onNestedScroll, dyConsumed = " + dyConsumed +  ", dyUnconsumed = " + dyUnconsumed);
            if (getOrientation() == VERTICAL) {
                dragContent(dyUnconsumed);
            } else {
                dragContent(dxUnconsumed);
            }
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SpringLog.debug(TAG, "onStopNestedScroll, mMoveDistance = " + moveDistance);
            // When content is displaced, a spring runs from the truncated moveDistance to 0.
            // Because isSpringingBack is set, computeScroll writes each scroller position straight
            // into the translation.
            if (moveDistance != 0) {
                isSpringingBack = true;
                if (getOrientation() == VERTICAL) {
                    scroller.startSpringbackY((int) moveDistance, 0, 0);
                } else {
                    scroller.startSpringbackX((int) moveDistance, 0, 0);
                }
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs before the child scrolls, so a scroll that reduces the displacement is spent on
            // this layout first.
            consumePreScroll(dx, dy, consumed);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SpringLog.debug(TAG, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " +
                    velocityY + ", moveDistance = " + moveDistance);
            // At rest, a fling toward a disabled edge is left entirely to the child and no
            // scroller starts.
            if (moveDistance == 0) {
                if (getOrientation() == VERTICAL) {
                    if (!topOverScrollEnable && velocityY < 0) {
                        return false;
                    }
                    if (!bottomOverScrollEnable && velocityY > 0) {
                        return false;
                    }
                } else {
                    if (!leftOverScrollEnable && velocityX < 0) {
                        return false;
                    }
                    if (!rightOverScrollEnable && velocityX > 0) {
                        return false;
                    }
                }
            }

            // Returns true, taking the fling from the child, only when velocity and moveDistance
            // share a sign. For example, moveDistance 80 with velocityY 2000 gives true. With
            // velocityY -2000 it gives false and the child flings too.
            startFling(velocityX, velocityY);

            if (getOrientation() == VERTICAL) {
                if (velocityY > 0 && moveDistance > 0 || velocityY < 0 && moveDistance < 0) {
                    return true;
                }
            } else {
                if (velocityX > 0 && moveDistance > 0 || velocityX < 0 && moveDistance < 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 it defers to the ViewGroup default. On older versions it reports the
            // fling as consumed.
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Called during drawing. isEnd stays true when there is no scroller, when it has finished,
        // or when computeScrollOffset reports no further step.
        boolean isEnd = true;
        if (scroller != null && !scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                isEnd = false;
            }
        }
        if (!isEnd) {
            if (getOrientation() == VERTICAL) {
                int nowScrollY = scroller.getCurrY();
                // offset is the scroller's movement since the previous frame. startFling resets
                // lastScrollY to 0, so the first offset is measured from the fling's start.
                int offset = nowScrollY - lastScrollY;
                lastScrollY = nowScrollY;
                // While flinging, negative motion with moveDistance at or above 0 and a child
                // unable to scroll up starts a bound-back. Later frames see isSpringingBack and
                // use its absolute position as the translation. Otherwise a fling frame leaves the
                // content untouched.
                if (!isSpringingBack && offset < 0 && moveDistance >= 0
                        && !ViewScrollUtils.canScrollUp(contentView)) {
                    SpringLog.debug(TAG, "ORIENTATION_DOWN overScroll");
                    overScroll(ORIENTATION_UP, offset);
                } else if (!isSpringingBack && offset > 0 && moveDistance <= 0
                        && !ViewScrollUtils.canScrollDown(contentView)) {
                    SpringLog.debug(TAG, "ORIENTATION_UP overScroll");
                    overScroll(ORIENTATION_DOWN, offset);
                } else if (isSpringingBack) {
                    SpringLog.debug(debugTag, "currY=" + nowScrollY);
                    scrollContent(nowScrollY);
                }
            } else {
                int nowScrollX = scroller.getCurrX();
                int offset = nowScrollX - lastScrollX;
                lastScrollX = nowScrollX;
                if (!isSpringingBack && offset < 0 && moveDistance >= 0
                        && !ViewScrollUtils.canScrollLeft(contentView)) {
                    SpringLog.debug(TAG, "ORIENTATION_RIGHT overScroll");
                    overScroll(ORIENTATION_RIGHT, offset);
                } else if (!isSpringingBack && offset > 0 && moveDistance <= 0
                        && !ViewScrollUtils.canScrollRight(contentView)) {
                    SpringLog.debug(TAG, "ORIENTATION_LEFT overScroll");
                    overScroll(ORIENTATION_LEFT, offset);
                } else if (isSpringingBack) {
                    SpringLog.debug(debugTag, "currX=" + nowScrollX);
                    scrollContent(nowScrollX);
                }
            }
            // Requests another frame so computeScroll keeps running until the scroller ends.
            invalidate();
        } else {
            // Once the animation ends, status returns to default and isSpringingBack clears, so
            // the next fling can detect overscroll again.
            if (!ScrollStatus.isDefaultStatus(status)) {
                setStatus(STATUS_DEFAULT);
            }
            SpringLog.debug(TAG, "computeScroll finish!");
            isSpringingBack = false;
        }
    }

    /**
     * Reads the scroller's current velocity on the layout's axis and starts a bound-back from 0
     * with that velocity negated. The edge argument picks a branch but both branches of an axis
     * make the same call. offset is only logged.
     */
    private void springBack(int orientation, float offset) {
        SpringLog.debug(TAG, "doSpringBack orientation=" + orientation + " , offset = " + offset);
        if (getOrientation() == VERTICAL) {
            int velocityY = (int) scroller.getCurrVelocityY();
            if (orientation == ORIENTATION_UP) {
                scroller.startBoundBackY(0, 0, -(velocityY));
            } else if (orientation == ORIENTATION_DOWN) {
                scroller.startBoundBackY(0, 0, -(velocityY));
            }
        } else if (getOrientation() == HORIZONTAL) {
            int velocityX = (int) scroller.getCurrVelocityX();
            if (orientation == ORIENTATION_RIGHT) {
                scroller.startBoundBackX(0, 0, -(velocityX));
            } else if (orientation == ORIENTATION_LEFT) {
                scroller.startBoundBackX(0, 0, -(velocityX));
            }
        }
        postInvalidateOnAnimation();
    }

    private void resetTouchState() {
        stopScroller();
        isTouching = false;
    }

    /**
     * Returns displacement toward rest before the child scrolls. For example, with moveDistance 50
     * and dy 30, consumed[1] gains 30 and the translation becomes 20. With dy 80 it gains 50, the
     * translation becomes 0, and the child gets the other 30. The += narrows the float to int.
     */
    private void consumePreScroll(final int dx, final int dy, int[] consumed) {
        if (getOrientation() == VERTICAL) {
            if (dy > 0 && moveDistance > 0) {
                if (dy > moveDistance) {
                    consumed[1] += moveDistance;
                    translateContent(0);
                } else {
                    consumed[1] += dy;
                    translateContent(-dy + moveDistance);
                }
            } else if (dy < 0 && moveDistance < 0) {
                if (dy < moveDistance) {
                    consumed[1] += moveDistance;
                    translateContent(0);
                } else {
                    consumed[1] += dy;
                    translateContent(-dy + moveDistance);
                }
            }
        } else {
            if (dx > 0 && moveDistance > 0) {
                if (dx > moveDistance) {
                    consumed[0] += moveDistance;
                    translateContent(0);
                } else {
                    consumed[0] += dx;
                    translateContent(-dx + moveDistance);
                }
            } else if (dx < 0 && moveDistance < 0) {
                if (dx < moveDistance) {
                    consumed[0] += moveDistance;
                    translateContent(0);
                } else {
                    consumed[0] += dx;
                    translateContent(-dx + moveDistance);
                }
            }
        }
    }

    /**
     * The limit for the drag's direction sets the scale, and a limit of 0 means the edge is
     * disabled. x is the displacement as a fraction of that limit.
     */
    private void dragContent(float distance) {
        if (distance == 0) {
            return;
        }

        float limit = 0;
        if (getOrientation() == VERTICAL) {
            limit = distance > 0? bottomLimit: topLimit;
        } else {
            limit = distance > 0? rightLimit: leftLimit;
        }
        if (limit == 0) {
            return;
        }

        // Example with limit 2000 and moveDistance -400: x = 0.2, and the denominator is 1.2^1.2 +
        // 2.5*0.2, about 1.745. A delta of 30 becomes int 17, so with scrollFactor -1 the target
        // is -417. Small deltas at large displacement truncate to 0.
        float x = Math.abs(moveDistance) / limit;
        float power = (float) Math.pow(1 + x, stiffnessExponent);
        float multiplier = (float) Math.pow(x, resistanceExponent);
        float denominator = stiffnessCoefficient * power + resistanceCoefficient * multiplier;
        int currMoveDistance = (int) (distance / denominator);
        //下拉/上拉事件调用
        checkDragCall(moveDistance + scrollFactor * currMoveDistance);
        translateContent(moveDistance + currMoveDistance * scrollFactor);
    }

    /**
     * Receives the proposed translation before it is applied. Signs pointing at a disabled edge
     * never trigger.
     */
    private void checkDragCall(float distance) {
        if (loadMoreListener == null) {
            return;
        }
        boolean vertical = getOrientation() == VERTICAL;
        if ((vertical ? !topOverScrollEnable : !leftOverScrollEnable) && distance > 0) {
            return;
        } else if ((vertical ? !bottomOverScrollEnable : !rightOverScrollEnable) && distance < 0) {
            return;
        }

        // Fires only from default status once the absolute value reaches dragCallDistance, 600 by
        // default. Vertical positive needs mode 1, vertical negative mode 2, horizontal positive
        // mode 3 and horizontal negative mode 4.
        if (ScrollStatus.isDefaultStatus(status) && Math.abs(distance) >= dragCallDistance) {
            SpringLog.debug(TAG, "drag distance : " + distance);

            if (getOrientation() == VERTICAL) {
                if (distance > 0 && dragCallMode == STATUS_SWIPING_TO_LOAD_MORE) {
                    triggerLoadMore();
                } else if (distance < 0 && dragCallMode == STATUS_RELEASE_TO_LOAD_MORE) {
                    triggerLoadMore();
                }
            } else {
                if (distance > 0 && dragCallMode == STATUS_LOADING_MORE) {
                    triggerLoadMore();
                } else if (distance < 0 && dragCallMode == STATUS_LOAD_MORE_RETURNING) {
                    triggerLoadMore();
                }
            }
        }
    }

    /**
     * Takes an absolute translation, not a delta, as computeScroll supplies during a spring.
     */
    private void scrollContent(float distance) {
        translateContent(distance);
    }

    private void initScroller() {
        // Idempotent, so the scroller is created once per view.
        if (scroller != null) {
            return;
        }
        scroller = new ReboundOverScroller(getContext());
        scroller.setSmoothScrolling(false);
    }

    /**
     * Each edge setter recomputes its limit from the current screen size right away and refreshes
     * maxDistance. Disabling an edge sets its limit to 0, which blocks drags and translations
     * toward it.
     */
    public void setTopOverScrollEnable(boolean enable) {
        topLimit = enable? ViewScrollUtils.getScreenHeight(getContext()): 0;
        topOverScrollEnable = enable;
        updateMaxDistance();
    }

    public void setBottomOverScrollEnable(boolean enable) {
        bottomLimit = enable? ViewScrollUtils.getScreenHeight(getContext()): 0;
        bottomOverScrollEnable = enable;
        updateMaxDistance();
    }

    public void setLeftOverScrollEnable(boolean enable) {
        leftLimit = enable? ViewScrollUtils.getScreenWidth(getContext()): 0;
        leftOverScrollEnable = enable;
        updateMaxDistance();
    }

    public void setRightOverScrollEnable(boolean enable) {
        rightLimit = enable? ViewScrollUtils.getScreenWidth(getContext()): 0;
        rightOverScrollEnable = enable;
        updateMaxDistance();
    }

    /**
     * Starts a fling from position 0 on the layout's axis only, with an unbounded range on that
     * axis and 0..0 on the other. The velocity is truncated to int.
     */
    private void startFling(float velocityX, float velocityY) {
        if (getOrientation() == VERTICAL) {
            lastScrollY = 0;
            scroller.fling(
                    0, 0, 0, (int) velocityY,
                    0, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            lastScrollX = 0;
            scroller.fling(
                    0, 0, (int) velocityX, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE,
                    0, 0);
        }
        invalidate();
    }

    private void overScroll(int orientation, int offset) {
        SpringLog.debug(TAG, "overScroll, orientation = " + orientation + ", offset = " + offset);
        // isSpringingBack is set before the bound-back starts, so computeScroll takes the spring
        // branch on the next frames instead of re-entering overScroll.
        isSpringingBack = true;
        springBack(orientation, offset);
    }

    /**
     * A call that is refused leaves moveDistance and the translation unchanged. Positive values
     * are refused when top or left is disabled, negative ones when bottom or right is disabled,
     * and any absolute value above the larger limit always. For example, vertical with top
     * disabled ignores 25. Zero always passes.
     */
    private void translateContent(float distance) {
        SpringLog.debug(debugTag, "transContent : distance = " + distance);
        boolean vertical = getOrientation() == VERTICAL;
        if (vertical ? !topOverScrollEnable : !leftOverScrollEnable) {
            if (distance > 0) {
                return;
            }
        }

        if (vertical ? !bottomOverScrollEnable : !rightOverScrollEnable) {
            if (distance < 0) {
                return;
            }
        }

        if (getOrientation() == VERTICAL) {
            if (Math.abs(distance) > Math.max(topLimit, bottomLimit)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(rightLimit, leftLimit)) {
                return;
            }
        }

        moveDistance = distance;

        if (contentView != null) {
            if (getOrientation() == VERTICAL) {
                contentView.setTranslationY(moveDistance);
            } else {
                contentView.setTranslationX(moveDistance);
            }
        }
    }

    private void stopScroller() {
        // Aborts only an unfinished scroller. Its state then reads as finished, so computeScroll's
        // next call resets status.
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    /**
     * The listener runs before the status changes. The non-default status then stops checkDragCall
     * from firing again during the same pull.
     */
    private void triggerLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
            SpringLog.debug(TAG, "doDragCall : STATUS_SWIPING_TO_LOAD_MORE");
            setStatus(STATUS_SWIPING_TO_LOAD_MORE);
        }
    }

    /**
     * Uses the orientation at call time. It runs from onFinishInflate and the four edge setters.
     */
    private void updateMaxDistance() {
        if (getOrientation() == VERTICAL) {
            maxDistance = Math.max(topLimit, bottomLimit);
        } else {
            maxDistance = Math.max(rightLimit, leftLimit);
        }
        SpringLog.debug(TAG, "mMaxDistance=" + maxDistance);
    }

    /**
     * 设置滑动的倍率
     */
    public void setVelocityMultiplier(float velocityMultiplier) {
        this.velocityMultiplier = velocityMultiplier;
    }

    /**
     * 设置下拉刷新、上拉加载更多回调的滑动距离
     */
    public void setDragCallDistance(float dragCallDistance) {
        this.dragCallDistance = dragCallDistance;
    }

    public void setDragCallMode(int dragCallMode) {
        // Values outside 1..4 are ignored and the previous mode is kept. checkDragCall shows which
        // direction each mode answers.
        if (dragCallMode < STATUS_SWIPING_TO_LOAD_MORE || dragCallMode > STATUS_LOAD_MORE_RETURNING) {
            return;
        }
        this.dragCallMode = dragCallMode;
    }

    /**
     * Takes a boxed Float, so passing null throws NullPointerException on unboxing. Its sign
     * decides which way dragContent moves the content for a given delta.
     */
    public void setScrollFactor(Float scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    public float getScrollFactor() {
        return scrollFactor;
    }

    /**
     * Reads the same field that setVelocityMultiplier and setMultiplier write.
     */
    public float getMultiplier() {
        return velocityMultiplier;
    }

    public void setMultiplier(float multiplier) {
        this.velocityMultiplier = multiplier;
    }

    private void setStatus(int status) {
        SpringLog.debug(TAG, "setStatus from:"+ this.status +" to:"+status);
        this.status = status;
        ScrollStatus.printStatus(status);
    }

    /**
     * Static helpers for comparing and logging status codes.
     */
    private static final class ScrollStatus {

        private static void printStatus(int status) {
            SpringLog.info("STATUS", "printStatus:" + statusToString(status));
        }

        private static boolean isDefaultStatus(int status) {
            return status == STATUS_DEFAULT;
        }

        private static String statusToString(int status) {
            String str;
            switch (status) {
                case STATUS_DEFAULT:
                    str = "status_default";
                    break;
                case STATUS_SWIPING_TO_REFRESH:
                    str = "status_swiping_to_refresh";
                    break;
                case STATUS_RELEASE_TO_REFRESH:
                    str = "status_release_to_refresh";
                    break;
                case STATUS_REFRESHING:
                    str = "status_refreshing";
                    break;
                case STATUS_REFRESH_RETURNING:
                    str = "status_refresh_returning";
                    break;
                case STATUS_SWIPING_TO_LOAD_MORE:
                    str = "status_swiping_to_load_more";
                    break;
                case STATUS_RELEASE_TO_LOAD_MORE:
                    str = "status_release_to_load_more";
                    break;
                case STATUS_LOADING_MORE:
                    str = "status_loading_more";
                    break;
                case STATUS_LOAD_MORE_RETURNING:
                    str = "status_load_more_returning";
                    break;
                default:
                    // Any int outside the nine defined codes maps to this label.
                    str = "status_illegal!";
            }
            return str;
        }
    }

    /**
     * onLoadMore is called from triggerLoadMore, at most once per pull, until the status returns
     * to default.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

}
