/*
 * Turns a RecyclerView fling into a snap onto a whole item: onFling stores the fling velocities,
 * estimates how many items the fling would cross, and starts a custom smooth scroller aimed at
 * that adapter position. The pixel estimate comes from a SplineSolver configured with a
 * speed-dependent friction, divided by the average size of the attached children. When the smooth
 * scroller finds the target view, it measures the remaining offset (to the view's start when the
 * list is idle, to its centre otherwise) and drives that offset with a spring-configured
 * FlingScroller seeded with the stored velocity. onFling must run before onTargetFound reads those
 * velocities, and scrollState changes only through the internal scroll listener.
 */
package com.vivo.springkit.snap;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.scroller.FlingScroller;
import com.vivo.springkit.core.SpringConfig;
import com.vivo.springkit.estimate.SplineSolver;
import com.vivo.springkit.log.SpringLog;

/**
 * 处理SnapHelper无法精确作用到具体第 n 个元素 和 RecyclerView的fling过程的结合而诞生的类
 */
public class FlingSnapHelper extends RecyclerView.OnFlingListener {
    private static final String TAG = "FlingSnapHelper";

    /**
     * Shared defaults read when an instance is constructed: the thresholds seed lowSpeedLimit and
     * highSpeedLimit, tension and friction seed springConfig, so changing them later affects only
     * helpers created afterwards.
     */
    public static int lowVelocityThreshold = 3000;
    public static int highVelocityThreshold = 13000;
    public static float defaultTension = 15.5f;
    public static float defaultFriction = 8f;

    public static float minFriction = 2;
    public static float maxFriction = 4;

    /**
     * Spring parameters passed to flingScroller in startSpringScroll; when this is null that
     * method falls back to a plain distance-and-velocity setup.
     */
    private SpringConfig springConfig = new SpringConfig(defaultTension, defaultFriction);
    /**
     * Friction used for fling estimates below lowSpeedLimit, while endFriction applies above
     * highSpeedLimit, blended linearly in between by computeFrictionFor; if either is not positive
     * the estimator is configured without a friction.
     */
    private float startFriction = 4f;
    private float endFriction = 2f;
    /**
     * Per-instance copies of the velocity thresholds, compared against the absolute fling velocity
     * in pixels per second.
     */
    private int lowSpeedLimit = lowVelocityThreshold;
    private int highSpeedLimit = highVelocityThreshold;
    /**
     * Cap on the velocity magnitude handed to the spring; a fling of -9000 is passed as -7000, one
     * of 2500 unchanged.
     */
    private int maxVelocity = 7000;
    /**
     * Friction chosen by the last startFlingAnimation call; it is only written to the debug log,
     * and after estimateFlingDistances it holds the value for the Y velocity.
     */
    private float currentFriction = 0;
    private FlingScroller flingScroller = new FlingScroller();
    private SplineSolver frictionEstimator = new SplineSolver();
    /**
     * Last state reported to scrollListener; isIdle compares it with SCROLL_STATE_IDLE to choose
     * start or centre alignment in calculateDistanceToSnap.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * onFling dereferences this without a null check, so it must point to the host list before any
     * fling arrives; onTargetFound does check it for null.
     */
    RecyclerView recyclerView;

    /**
     * Notified first on every fling; its return value is ignored, so it cannot stop the snap.
     */
    private RecyclerView.OnFlingListener externalFlingListener;
    // Nullable
    private OrientationHelper verticalHelper;
    // Nullable
    private OrientationHelper horizontalHelper;

    /**
     * Velocities of the latest fling, written by onFling and read later by the smooth scroller's
     * onTargetFound to seed the spring.
     */
    private int velocityX;
    private int velocityY;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set by onScrolled only when the list actually moves, so a transition to idle with no
        // movement skips the idle branch.
        boolean hasScrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            // The idle branch clears hasScrolled so each settle is handled once, and logs when the
            // stored velocity on the scrollable axis is below 700.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                hasScrolled = false;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    if (layoutManager.canScrollHorizontally()) {
                        if (Math.abs(velocityX) < 700) {
                            SpringLog.debug(TAG, "snapToTargetExistingView");
                        }
                    } else if (layoutManager.canScrollVertically()) {
                        if (Math.abs(velocityY) < 700) {
                            SpringLog.debug(TAG, "snapToTargetExistingView");
                        }
                    }
                } else {
                    SpringLog.info(TAG, "Null of layoutManager");
                }
                SpringLog.debug(TAG, "fling end");
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0)
                hasScrolled = true;
        }
    };

    private boolean isIdle() {
        return scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        SpringLog.debug(TAG, "fling begin");
        if (null != externalFlingListener) {
            externalFlingListener.onFling(velocityX, velocityY);
        }
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        final int minFlingVelocity = recyclerView.getMinFlingVelocity();

        // 属于此次惯性的初始正确的速度， 用于后续惯性实现
        this.velocityX = velocityX;
        this.velocityY = velocityY;

        // trySnapScroll runs only when one axis exceeds getMinFlingVelocity; with a minimum of
        // 150, velocities (0, 120) return false without starting any scroll.
        return (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) && trySnapScroll(layoutManager, velocityX, velocityY);
    }

    /**
     * Needs a ScrollVectorProvider layout manager, a non-null scroller and a valid target
     * position, and returns true only once the smooth scroll has been started.
     */
    private boolean trySnapScroll(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) { // 判断 LayoutManager 能不能滚动
            return false;
        }
        final RecyclerView.SmoothScroller smoothScroller = createSmoothScroller(layoutManager);
        if (smoothScroller == null) {
            return false;
        }
        final int targetPosition = findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (targetPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        smoothScroller.setTargetPosition(targetPosition);
        layoutManager.startSmoothScroll(smoothScroller);
        return true;
    }

    /**
     * Offset the list must move so targetView lands in place: while idle its start meets the
     * padded start, during a scroll its centre meets the container centre. Index 0 is x, index 1
     * is y, and an axis the layout manager cannot scroll gets 0.
     */
    public int[] calculateDistanceToSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            if (isIdle())
                out[0] = distanceToStart(layoutManager, targetView, getHorizontalHelper(layoutManager));
            else
                out[0] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            if (isIdle())
                out[1] = distanceToStart(layoutManager, targetView, getVerticalHelper(layoutManager));
            else
                out[1] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    /**
     * Picks the attached child whose start is nearest the padded start, using the vertical axis
     * when both scroll; returns null when neither axis scrolls.
     */
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.canScrollVertically()) {
            return findStartView(layoutManager, getVerticalHelper(layoutManager));
        }
        if (layoutManager.canScrollHorizontally()) {
            return findStartView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }

    /**
     * The current item is the child nearest the start, the estimated fling distance is converted
     * to an item count, and the sum is clamped to the range 0 to itemCount - 1.
     */
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }
        final int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }
        final View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }
        final int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        final RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider = (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        final PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            return RecyclerView.NO_POSITION;
        }
        int xDeltaJump = 0;
        int yDeltaJump = 0;
        if (layoutManager.canScrollHorizontally()) {
            xDeltaJump = estimateSnapDistance(layoutManager, getHorizontalHelper(layoutManager), velocityX, 0);
            // A negative vector towards the last item means higher positions lie in the negative
            // scroll direction, so the jump is negated to count in positions.
            if (vectorForEnd.x < 0.0f) {
                xDeltaJump = -xDeltaJump;
            }
            SpringLog.debug(TAG, "XhDeltaJump=" + xDeltaJump);
        }
        if (layoutManager.canScrollVertically()) {
            yDeltaJump = estimateSnapDistance(layoutManager, getVerticalHelper(layoutManager), 0, velocityY);
            if (vectorForEnd.y < 0.0f) {
                yDeltaJump = -yDeltaJump;
            }
            SpringLog.debug(TAG, "YvDeltaJump=" + yDeltaJump);
        }
        int deltaJump;
        // When vertical scrolling is possible only the y jump is used, and the x estimate is
        // discarded.
        if (layoutManager.canScrollVertically())
            deltaJump = yDeltaJump;
        else
            deltaJump = xDeltaJump;
        // A zero estimate still targets the next position, current + 1.
        if (deltaJump == 0) {
            deltaJump = 1;
        }
        // Backward jumps of two or more are shortened by one: current 5 with -3 targets 3, while
        // -1 is kept and targets 4.
        if (deltaJump < -1) {
            deltaJump++;
        }
        int targetPos = currentPosition + deltaJump;
        SpringLog.info(TAG, "currentPosition=" + currentPosition + " , deltaJump:" + deltaJump);
        if (targetPos < 0) {
            // 说明是直接滑动到首个元素了， 两种情况，1-> 当前是第一个元素，2-> 当前不是第一个元素，但是惯性滑动到第一个元素了
            return 0;
        }
        // Forward overshoot clamps to the last item: itemCount 10, current 8, jump 4 gives 12,
        // returned as 9.
        if (targetPos >= itemCount) {
            return itemCount - 1;
        }
        return targetPos;
    }

    private int distanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView,
                                 OrientationHelper helper) {
        // Example: a child starting at 100 with size 200 has centre 200; with clipToPadding, start
        // padding 0 and 1080 of space, the container centre is 540 and the result is -340. Without
        // clipToPadding the centre is half of getEnd().
        final int childCenter = helper.getDecoratedStart(targetView)
                + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            containerCenter = helper.getEnd() / 2;
        }
        return childCenter - containerCenter;
    }

    private int distanceToStart(RecyclerView.LayoutManager layoutManager, View targetView,
                                OrientationHelper helper) {
        // A child starting at 120 with 20 start padding gives 100; a negative result means the
        // child begins before the padded start.
        final int start = helper.getDecoratedStart(targetView);
        final int startAfterPadding = helper.getStartAfterPadding();
        return start - startAfterPadding;
    }

    private int estimateSnapDistance(RecyclerView.LayoutManager layoutManager, OrientationHelper helper,
                                     int velocityX, int velocityY) {
        // Rounds pixel distance over average item size, e.g. 900 px at 300 px per item gives 3;
        // callers pass the other axis's velocity as 0, so only one estimate is non-zero.
        int[] distances = estimateFlingDistances(velocityX, velocityY);
        float distancePerChild = computeDistancePerChild(layoutManager, helper);
        // A non-positive item size yields no jump, which findTargetSnapPosition then turns into
        // +1.
        if (distancePerChild <= 0) {
            return 0;
        }
        int distance;
        if (layoutManager.canScrollHorizontally()) {
            distance = distances[0];
        } else {
            // This comparison only decides when neither axis scrolls; a vertical-only list takes
            // distances[1].
            if (!layoutManager.canScrollVertically()
                    && Math.abs(distances[0]) > Math.abs(distances[1])) {
                distance = distances[0];
            } else {
                distance = distances[1];
            }
        }
        SpringLog.debug(TAG, "dx=" + distances[0] + " , dy=" + distances[1] + " , dxy=" + distance + " , distancePerChild=" + distancePerChild);
        return Math.round(distance / distancePerChild);
    }

    /**
     * Runs the estimator once per axis and reads getDuration() back, signed by the velocity, as
     * that axis's travel; a zero velocity gives 0 through Math.signum. Each pass reconfigures the
     * shared frictionEstimator, so the X result is stored before the Y pass starts.
     */
    public int[] estimateFlingDistances(int velocityX, int velocityY) {
        int[] deltaDistances = new int[2];
        startFlingAnimation(velocityX);
        deltaDistances[0] = (int) (Math.signum(velocityX) * frictionEstimator.getDuration());
        if (velocityX != 0) {
            SpringLog.debug(TAG, "velocityX:" + velocityX + "， estimateDistance:" + deltaDistances[0] + "， mFriction:" + currentFriction);
        }
        startFlingAnimation(velocityY);
        deltaDistances[1] = (int) (Math.signum(velocityY) * frictionEstimator.getDuration());
        if (velocityY != 0) {
            SpringLog.debug(TAG, "velocityY:" + velocityY + "， estimateDistance:" + deltaDistances[1] + "， mFriction:" + currentFriction);
        }
        return deltaDistances;
    }

    // Nullable
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        // Linear scan over attached children; the strict comparison keeps the earliest child on
        // ties, and null means no children are attached.
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }
        View closestChild = null;
        final int start = helper.getStartAfterPadding();
        int absClosest = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            final int absDistance = Math.abs(childStart - start);
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    private float computeDistancePerChild(RecyclerView.LayoutManager layoutManager,
                                          OrientationHelper helper) {
        // Average pixel size per adapter position, taken from the attached children with the
        // lowest and highest positions; children reporting NO_POSITION are skipped.
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return 1f;
        }
        View minPosView = null;
        int minPos = Integer.MAX_VALUE;
        View maxPosView = null;
        int maxPos = Integer.MIN_VALUE;
        for (int index = 0; index < childCount; index++) {
            View child = layoutManager.getChildAt(index);
            int pos = layoutManager.getPosition(child);
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            if (pos < minPos) {
                minPos = pos;
                minPosView = child;
            }
            if (pos > maxPos) {
                maxPos = pos;
                maxPosView = child;
            }
        }
        // These fallbacks to 1 cover no usable children and an empty span, so estimateSnapDistance
        // never divides by zero.
        if (minPosView == null || maxPosView == null) {
            return 1f;
        }

        final int start = Math.min(helper.getDecoratedStart(minPosView),
                helper.getDecoratedStart(maxPosView));
        final int end = Math.max(helper.getDecoratedEnd(minPosView),
                helper.getDecoratedEnd(maxPosView));
        final int distance = end - start;
        if (distance == 0) {
            return 1f;
        }
        // Example: positions 3 to 7 spanning 0 to 1000 px give 1000 / 5 = 200 per item.
        return (1f * distance) / ((maxPos - minPos) + 1);
    }

    /**
     * Both helper getters cache their helper and rebuild it only when a different layout manager
     * is passed.
     */
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    /**
     * Overridable factory; trySnapScroll treats a null result as no snap.
     */
    protected RecyclerView.SmoothScroller createSmoothScroller(
            RecyclerView.LayoutManager layoutManager) {
        return createReboundScroller(layoutManager);
    }

    /**
     * Returns null for layout managers without a ScrollVectorProvider; the returned scroller
     * computes its own snap offset once the target view is laid out.
     */
    protected ReboundSmoothScroller createReboundScroller(
            RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        return new ReboundSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                // The snap distance uses the list's current layout manager, while the axis choice
                // below uses the layoutManager captured when the scroller was created.
                if (FlingSnapHelper.this.recyclerView == null) {
                    return;
                }
                final int[] snapDistances = calculateDistanceToSnap(
                        FlingSnapHelper.this.recyclerView.getLayoutManager(),
                        targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                int time;
                // Only the main axis gets a spring, seeded with the stored fling velocity; with
                // neither axis scrollable the spring is set to zero and no action is issued.
                if (layoutManager.canScrollHorizontally()) {
                    startSpringScroll(dx, velocityX);
                } else if (layoutManager.canScrollVertically()) {
                    startSpringScroll(dy, velocityY);
                } else {
                    startSpringScroll(0, 0);
                    return;
                }
                time = (int) flingScroller.getDuration();
                // The action is updated only for a positive duration; flingScroller is passed as
                // the interpolator, so its spring curve shapes the motion across those
                // milliseconds.
                if (time > 0) {
                    SpringLog.debug(TAG, "onTargetFound :time=" + time + ", dx=" + dx + " , dy=" + dy);
                    action.update(dx, dy, time, flingScroller);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: 100 divided by the screen density, e.g. 480 dpi gives
                // about 0.21 ms per pixel.
                return 100f / displayMetrics.densityDpi;
            }
        };
    }

    private void startSpringScroll(int distance, int velocity) {
        if (springConfig != null) {
            // Keeps the sign while limiting the magnitude to maxVelocity, e.g. -9000 becomes
            // -7000.
            velocity = (int) Math.signum(velocity) * Math.min(Math.abs(velocity), maxVelocity);
            double tension = springConfig.tension;
            double friction = springConfig.friction;
            SpringLog.debug(TAG, "setValue: " + "distance=" + distance + " velocity=" + velocity + " tension=" + tension + " friction=" + friction);
            flingScroller.setValue(distance, velocity, this.springConfig.tension, this.springConfig.friction);
        } else {
            flingScroller.setDistanceAndVelocity(distance, velocity);
        }
    }

    private void startFlingAnimation(int velocity) {
        final float friction = computeFrictionFor(velocity);
        currentFriction = friction;
        // configure(velocity) without a friction runs only when computeFrictionFor returns 0,
        // which happens when startFriction or endFriction is not positive.
        if (friction > 0) {
            frictionEstimator.configureWithFriction(velocity, friction);
        } else {
            frictionEstimator.configure(velocity);
        }
    }

    private float computeFrictionFor(int velocity) {
        float mNewFriction = 0;
        if (startFriction > 0 && endFriction > 0) {
            if (Math.abs(velocity) < lowSpeedLimit) {
                mNewFriction = startFriction;
            } else if (Math.abs(velocity) > highSpeedLimit) {
                mNewFriction = endFriction;
            } else {
                // Linear blend between the limits: at 8000 with 3000 and 13000, friction is 4 -
                // 0.5 × 2 = 3; below 3000 it is 4 and above 13000 it is 2, so faster flings are
                // estimated with less friction.
                mNewFriction = startFriction - ((Math.abs(velocity) - lowSpeedLimit) / (float) (highSpeedLimit - lowSpeedLimit)) * (startFriction - endFriction);
            }
        }
        return mNewFriction;
    }

    /**
     * Reads from the same scroller that startSpringScroll configures and the smooth scroller uses
     * as its interpolator.
     */
    public float getCurrentValue() {
        // Before any snap has run, this reports 0.
        if (flingScroller != null) {
            return flingScroller.getCurrentValue();
        } else {
            return 0;
        }
    }
}
