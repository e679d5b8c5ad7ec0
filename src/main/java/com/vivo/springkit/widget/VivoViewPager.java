/*
 * Adds an edge spring effect to a ViewPager. On a single-page adapter, or when a drag starts on
 * the first or last page, finger motion past a small threshold shifts the whole view through
 * layout(), damped by computeSpringOffset. onInterceptTouchEvent records the pointer and page at
 * ACTION_DOWN. onTouchEvent moves the view and calls startSpringBack on release. The page-change
 * listener keeps scrollOffset current. originalBounds is the shared anchor: dragBy fills it on the
 * first shift, and startSpringBack restores the layout to it and clears it, handing the visible
 * return to a ReboundOverScroller that drives translationX.
 */
package com.vivo.springkit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.vivo.springkit.nestedScroll.ViewScrollUtils;
import com.vivo.springkit.scroller.ReboundOverScroller;
import com.vivo.springkit.log.SpringLog;

import java.util.Objects;

@Deprecated
public class VivoViewPager extends ViewPager {
    private static final String TAG = "VivoViewPager";

    private final int unsetValue = -1;
    /**
     * Latest positionOffset from onPageScrolled. It starts at -1, so the consume check in
     * onTouchEvent cannot pass until the pager has reported a scroll at least once.
     */
    private float scrollOffset = -1;
    private int scrollState = -1;
    private int selectedPage = -1;

    /**
     * Page index at ACTION_DOWN. onTouchEvent picks the edge case from this value, not the current
     * item, so one gesture keeps one edge behaviour even if the selection changes mid-drag.
     */
    private int pageAtDown = 0;

    /** 左下回弹距离 */
    private int leftSpringLimit;

    /** 右上回弹距离 */
    private int rightSpringLimit;

    /** 回弹动画 */
    private ValueAnimator springBackAnimator = ValueAnimator.ofFloat(0f, 1f);

    /** 回弹滑动器 */
    private ReboundOverScroller springScroller;

    // 此变量用于记录原始Bounds，在触发回弹动画时参与运算
    private Rect originalBounds = new Rect();

    // 自动回弹是否处于执行状态
    private boolean springBackActive = false;

    /**
     * Id of the finger whose X drives the drag. It is reset to -1 on release and reassigned on
     * pointer down and up, so X is always read from one known finger.
     */
    private int activePointerId;
    /**
     * Last X seen for the active pointer. Each ACTION_MOVE measures its delta from here and then
     * overwrites it, so a stale value would show up as one large jump.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * X at ACTION_DOWN. onTouchEvent compares it with the latest X as fX, so the first page
     * springs only while the finger is net right of its start and the last page only while it is
     * net left.
     */
    private int initialTouchX;
    private int initialTouchY;
    /**
     * Cleared at ACTION_DOWN and on release. While it is true, onInterceptTouchEvent keeps
     * intercepting even if the superclass would not.
     */
    private boolean isDragging;

    // 是否已进入越界拖动
    private boolean overscrollStarted = false;

    // 记录View是否在原始位置
    private boolean isAtOriginalPosition = true;

    // 预设限定值，初始化时由dp换算为px
    private int flingThreshold = 2;

    // 回弹对应参数
    private float resistanceScale = 2.5f;
    /**
     * Damping parameters for computeSpringOffset. The divisor is
     * distanceWeight*(1+ratio)^distancePower + resistanceScale*ratio^resistanceExponent, where
     * ratio is |getLeft()| over the screen width.
     */
    private float resistanceExponent = 1.0f;
    private float distanceWeight = 1.0f;
    private float distancePower = 1.2f;

    public VivoViewPager(Context context) {
        super(context);
        init();
    }

    public VivoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Converts the 2dp threshold to pixels once; for example, 2dp at density 3 gives
     * (int)(6.0+0.5) = 6px. The screen width serves as the reference length for both drag
     * directions. The listener is registered here because the consume test in onTouchEvent reads
     * scrollOffset.
     */
    private void init() {
        flingThreshold = dpToPx(flingThreshold);
        ViewScrollUtils.getScreenHeight(getContext());
        leftSpringLimit = ViewScrollUtils.getScreenWidth(getContext());
        rightSpringLimit = leftSpringLimit;

        addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getActionMasked();
        SpringLog.debug(TAG, "onInterceptTouchEvent action=" + action);

        boolean finish = true;

        switch (action) {
            // Start of a gesture: snapshot the pointer, the start coordinates and the page, so the
            // later MOVE handling measures from this point.
            case MotionEvent.ACTION_DOWN:
                SpringLog.debug(TAG, "onInterceptTouchEvent ACTION_DOWN");

                activePointerId = ev.getPointerId(0);
                lastTouchX = (int) ev.getX();
                lastTouchY = (int) ev.getY();
                initialTouchX = lastTouchX;
                initialTouchY = lastTouchY;
                pageAtDown = this.getCurrentItem();

                isDragging = false;
                break;
            default:
                break;
        }

        // super不拦截且未在拖动时才不拦截
        if (!super.onInterceptTouchEvent(ev) && !isDragging) {
            finish = false;
        }

        return finish;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int x;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Looks the tracked finger up by id because pointer indices shift as other fingers
                // go down and up.
                int index = ev.findPointerIndex(activePointerId);
                if (index == -1) {
                    // 活动指针丢失时改用第一个指针
                    activePointerId = ev.getPointerId(0);
                    index = 0;
                }

                x = (int) ev.getX(index);
                // Raw per-event delta, positive when the finger moves right. lastTouchX is
                // advanced right after, so the next event measures only new motion.
                int diffX = x - lastTouchX;
                float scrollDiff = diffX;

                lastTouchX = x;

                // The threshold is tested on the damped delta, so the further the view is already
                // shifted, the larger a step must be to keep pushing it. With a 2px threshold at
                // getLeft()=0, a 3px step passes; at half a screen width it damps to (int)1.04 = 1
                // and fails.
                int diffXOfFinger = (int) computeSpringOffset(scrollDiff);
                // Total travel since ACTION_DOWN, which tells the direction of the whole gesture
                // apart from the direction of this single event.
                int fX = lastTouchX - initialTouchX;

                // 如只有一页，VivoViewPager随时都是RightPage和LeftPage
                if (Objects.requireNonNull(getAdapter()).getCount() == 1) {
                    if (!overscrollStarted) {
                        SpringLog.debug(TAG, "Single Page");
                    }

                    if (diffXOfFinger > flingThreshold || diffXOfFinger < -flingThreshold) {
                        dragBy(scrollDiff);
                        overscrollStarted = true;
                    } else if (!isAtOriginalPosition) {
                        // 当前位置校准至原始记录点
                        overscrollStarted = true;
                        // Under the threshold with the view displaced, the view follows the raw,
                        // undamped delta in either direction. The layout is skipped only when that
                        // step would land exactly on the recorded left.
                        if (getLeft() + scrollDiff != originalBounds.left) {
                            layout(
                                    getLeft() + (int) scrollDiff,
                                    getTop(),
                                    getRight() + (int) scrollDiff,
                                    getBottom()
                            );
                        }
                    }
                } else if (pageAtDown == 0 || pageAtDown == getAdapter().getCount() - 1) {
                    // 分别处理首页和末页
                    if (pageAtDown == 0) {
                        if (!overscrollStarted) {
                            SpringLog.debug(TAG, "First Page");
                        }

                        // 此条件中，判断滑动方向代表View将要右移
                        if (diffXOfFinger > flingThreshold && fX >= 0) {
                            dragBy(scrollDiff);
                            overscrollStarted = true;
                        } else if (!isAtOriginalPosition) {
                            // 当前位置校准至原始记录点
                            overscrollStarted = true;
                            // Follows the finger only while the new left stays at or right of the
                            // recorded left. A step that would cross it snaps to originalBounds
                            // and marks the view home, so the first page is never moved left of
                            // its resting place here.
                            if (getLeft() + scrollDiff >= originalBounds.left){
                                layout(
                                        getLeft() + (int) scrollDiff,
                                        getTop(),
                                        getRight() + (int) scrollDiff,
                                        getBottom()
                                );
                            } else {
                                // 超出原始位置时直接以原始记录为准校准
                                layout(
                                        originalBounds.left,
                                        originalBounds.top,
                                        originalBounds.right,
                                        originalBounds.bottom
                                );
                                isAtOriginalPosition = true;
                            }
                        }
                    } else {
                        if (!overscrollStarted) {
                            SpringLog.debug(TAG, "Last Page");
                        }

                        // 此条件下，判断滑动方向代表View将要左移
                        if (diffXOfFinger < -flingThreshold && fX <= 0) {
                            dragBy(scrollDiff);
                            overscrollStarted = true;
                        } else if (!isAtOriginalPosition) {
                            // 当前位置校准至原始记录点
                            overscrollStarted = true;
                            // Mirror of the first-page rule: the right edge may not pass the
                            // recorded right. Crossing it snaps to originalBounds and marks the
                            // view home.
                            if (getRight() + scrollDiff <= originalBounds.right){
                                layout(
                                        getLeft() + (int) scrollDiff,
                                        getTop(),
                                        getRight() + (int) scrollDiff,
                                        getBottom()
                                );
                            } else {
                                // 超出原始位置时直接以原始记录为准校准
                                layout(
                                        originalBounds.left,
                                        originalBounds.top,
                                        originalBounds.right,
                                        originalBounds.bottom
                                );
                                isAtOriginalPosition = true;
                            }
                        }
                    }
                } else {
                    // Middle pages get no spring. Flagging the view as home keeps the consume
                    // check below false, so the superclass handles the move as a normal page drag.
                    if (!overscrollStarted) {
                        SpringLog.debug(TAG, "Else Page");
                    }

                    // 中间页不回弹，视为处于原始位置
                    isAtOriginalPosition = true;
                }

                // 越界拖动中且页面未滚动时，自行消费事件
                if (overscrollStarted && scrollOffset == 0 && !isAtOriginalPosition) {
                    // Returning here skips super.onTouchEvent, so the pager does not also page
                    // while the view is pulled and the pager's offset is 0.
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                SpringLog.debug(TAG, "onInterceptTouchEvent ACTION_POINTER_DOWN");

                onPointerDown(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Resets the gesture state. The spring back runs only if dragBy recorded bounds,
                // that is, only if the view was actually shifted.
                overscrollStarted = false;
                activePointerId = -1;
                isDragging = false;

                // 执行回弹动画
                if (!originalBounds.isEmpty()) {
                    startSpringBack();
                }
                break;
       
        }

        // Every path except the consumed move reaches the superclass, so normal paging and
        // flinging keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * ACTION_POINTER_DOWN 的处理：新按下的手指成为活动指针
     */
    private void onPointerDown(MotionEvent ev) {
        // Rebases lastTouchX on the new finger, so the next MOVE measures from its position
        // instead of the previous finger's.
        final int index = ev.getActionIndex();
        final int id = ev.getPointerId(index);
        final int x = (int) ev.getX(index);
        final int y = (int) ev.getY(index);
        lastTouchX = x;
        lastTouchY = y;
        activePointerId = id;
    }

    /**
     * ACTION_POINTER_UP 的处理：活动指针抬起时切换到另一个手指
     */
    private void onPointerUp(MotionEvent ev) {
        // Same as getActionIndex(): extracts the index of the finger going up from the action
        // bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // Rebasing on the remaining finger's position keeps the next delta from jumping by the
            // distance between the two fingers.
            lastTouchX = (int) ev.getX(newPointerIndex);
            lastTouchY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /** 滚动 @param diffX dX */
    private void dragBy(float diffX) {
        // 记录原始位置
        if (originalBounds.isEmpty()) {
            // Captured only on the first shift. Later shifts must not overwrite it, because it is
            // the point the release restores and the clamps in onTouchEvent compare against.
            originalBounds.set(getLeft(), getTop(), getRight(), getBottom());
        }
        // dragBy takes the raw delta and damps it itself, so the damped value is computed once for
        // the threshold test and again here for the actual shift.
        isAtOriginalPosition = false;

        // 形变效果计算
        int dx = (int) computeSpringOffset(diffX);

        // layout方式来移动View
        layout(
                getLeft() + dx,
                getTop(),
                getRight() + dx,
                getBottom()
        );
    }

    /**
     * 根据滚动距离和设置参数计算回弹的变形效果
     */
    private float computeSpringOffset(float dx) {

        float referencePoint;

        // Rightward deltas use leftSpringLimit, while leftward or zero deltas use
        // rightSpringLimit; init sets both to the screen width.
        if (dx > 0) {
            referencePoint = leftSpringLimit;
        } else {
            referencePoint = rightSpringLimit;
        }

        // Guards the division below: a zero reference yields no motion instead of dividing by
        // zero.
        if (referencePoint == 0) {
            return 0.0f;
        }
        // 拉伸距离和总长度参考点的比率
        float ratio = Math.abs(getLeft()) / referencePoint;
        // 幂函数取T值分量数值
        float T = (float) Math.pow(1 + ratio, distancePower);
        // 幂函数取F值分量数值
        float F = resistanceScale * (float) Math.pow(ratio, resistanceExponent);

        // Example with a 1080px screen: getLeft()=540 gives ratio 0.5, T=1.5^1.2≈1.63 and F=1.25,
        // so dx=30 becomes (int)(30/2.88) = 10. At getLeft()=0 the divisor is 1 and dx passes
        // through, truncated toward zero.
        return (int) ((dx) / (distanceWeight * T + F));
    }

    /**
     * 自动回弹动画相关
     **/
    private void startSpringBack() {
        SpringLog.debug(TAG, "doSpringBack");

        // 动画还在进行中时，先完成动画
        endSpringBack();
        // Set after endSpringBack, which clears it, so the update listener added below acts on
        // frames.
        springBackActive = true;
        springScroller = new ReboundOverScroller(getContext());
        // 回弹自恢复时长
        springBackAnimator.setDuration(1500);
        // Reads the displacement before the layout below resets getLeft(). Swapping these steps
        // would seed the scroller with 0.
        springScroller.startSpringbackX(getLeft() - originalBounds.left, 0, 0);
        springBackAnimator.addUpdateListener(springUpdateListener);
        springBackAnimator.start();

        // The view goes back to its layout slot at once. From here the visible motion comes only
        // from translationX set by springUpdateListener.
        layout(
                originalBounds.left,
                originalBounds.top,
                originalBounds.right,
                originalBounds.bottom
        );
        // Emptied so the next gesture's first dragBy records fresh bounds, and a release without a
        // shift starts no spring.
        originalBounds.setEmpty();
        isAtOriginalPosition = true;
    }

    /**
     * 结束回弹动画
     */
    private void endSpringBack() {
        // The flag is cleared and the listener removed before end(). The final update that end()
        // delivers therefore does nothing, and the next start can add the listener without
        // duplicates.
        if (springBackActive) {
            SpringLog.debug(TAG, "endAnimator");
            springBackActive = false;
            springBackAnimator.removeUpdateListener(springUpdateListener);
            springBackAnimator.end();
        }
    }

    /**
     * Uses the animator only as a frame tick; its 0..1 value is never read. Each frame advances
     * the scroller and applies its current X as translationX, and the animation ends once the
     * scroller reports it is finished.
     */
    private ValueAnimator.AnimatorUpdateListener springUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (springBackActive) {
                if (springScroller.computeScrollOffset()) {
                    int x = springScroller.getCurrX();
                    setTranslationX(x);
                } else {
                    endSpringBack();
                }
            }
        }
    };

    /**
     * 逻辑单位dp转pixel
     */
    private int dpToPx(int dp) {
        // Reads system display metrics rather than the view's context. Adding 0.5 before
        // truncating rounds positive input to the nearest pixel.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5F);
    }


    // region ---For ViewPager.OnPageChangeListener---

    /**
     * 记录页面滚动偏移、选中页码和滚动状态
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The consume check in onTouchEvent reads this value; 0 means the pager rests exactly
            // on a page.
            scrollOffset = positionOffset;
            SpringLog.debug(TAG, "onPageScrolled mScrollerPosition=" + scrollOffset);
        }

        @Override
        public void onPageSelected(int position) {
            selectedPage = position;
            SpringLog.debug(TAG, "onPageSelected mPagePosition=" + selectedPage);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            SpringLog.debug(TAG, "onPageScrollStateChanged state=" + state);
        }
    };
    // endregion ---
}
