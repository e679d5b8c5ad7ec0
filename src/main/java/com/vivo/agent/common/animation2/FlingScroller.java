/*
 * Animates a vertical scroll position with spring physics, one step per display frame.
 * startScroll, startFling or fling primes the y ScrollAxis and selects spring mode. startWith or
 * attach then registers a listener on a new SharedSpringSystem, and its per-frame callback runs
 * computeScrollOffset to advance each moving axis. The ScrollStateListener gets onStart on every
 * frame that call reports progress, then onStop when it reports completion, after which the
 * scroller detaches. Callers read getCurrY and getCurrVelocity between frames.
 */
package com.vivo.agent.common.animation2;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.base.common.utils.Spring;
import com.base.common.utils.SpringConfig;

public class FlingScroller {
    public static int DEFAULT_DURATION = 400;
    private final boolean flywheelEnabled;
    private Interpolator interpolator;
    private int maxX;
    private int minX;
    /**
     * Selects the branch in computeScrollOffset: 0 interpolates by elapsed time, 1 steps the
     * springs. Every start method in this class sets 1.
     */
    private int mode;
    private SharedSpringSystem springSystem;
    private SpringSystemListener systemListener;
    private final ScrollAxis xAxis;
    private final ScrollAxis yAxis;
    private int startX = 0;
    private int startY = 0;
    private int velocity = 0;
    private int duration = 0;
    private ScrollStateListener stateListener = null;

    /**
     * Easing curve used when no interpolator is given: an exponential rise over the first eighth
     * of the input, then an exponential approach to 1, rescaled so an input of 1 maps to 1.
     */
    static class ViscousFluidInterpolator implements Interpolator {
        private static final float scale = 1.0f / viscousFluid(1.0f);
        private static final float offset = (1.0f - (scale * viscousFluid(1.0f)));

        /**
         * At x2 = 1 both branches give e^-1 (about 0.3679), so the curve is continuous. The two
         * constants sum to 1, so the second branch tends to 1 as x2 grows.
         */
        private static float viscousFluid(float x) {
            float x2 = x * 8.0f;
            if (x2 < 1.0f) {
                return x2 - (1.0f - ((float) Math.exp((double) (-x2))));
            }
            return ((1.0f - ((float) Math.exp((double) (1.0f - x2)))) * 0.63212055f) + 0.36787945f;
        }

        @Override
        public float getInterpolation(float input) {
            float interpolated = viscousFluid(input) * scale;
            return interpolated > 0.0f ? interpolated + offset : interpolated;
        }
    }

    /**
     * Spring-driven motion along one axis. A start call sets startValue, endValue, state and the
     * spring's config, value and velocity. update then steps the spring by wall-clock time, rounds
     * its value into position, and can switch state when a bounded fling leaves its range.
     */
    static class ScrollAxis {
        private static double velocityScale = 1.0d;
        private static SpringConfig flingConfig = new SpringConfig(120.0d, 22.0d);
        private static SpringConfig stiffConfig = new SpringConfig(100.0d, 22.0d);
        private static SpringConfig edgeConfig = new SpringConfig(0.0d, 2.5d);
        // 0 = fling inside the bounds, 1 = spring towards the end value, 3 = spring back after overscroll
        private int state = 0;
        private int maxBound = Integer.MAX_VALUE;
        private int minBound = 0;
        private ScrollListener boundaryCallback = null;
        private int position = 0;
        private int startValue = 0;
        private int endValue = 0;
        private long lastUpdateTime = 0;
        /**
         * How far a state-3 spring may run past a bound before update clamps it. startSpring
         * resets it to 100; flingWithBounds and springTo take it from their arguments.
         */
        private int overscrollMargin = 0;
        private float friction = 0.0f;
        private boolean atRest = true;
        private float velocity = 0.0f;
        private float initialVelocity = 0.0f;
        private int overshootCount = 0;
        private Spring spring = new Spring();

        ScrollAxis(Context ctx) {
            this.friction = ViewConfiguration.getScrollFriction();
            this.spring.setRestDisplacementThreshold(1.0d);
            this.atRest = true;
        }

        /**
         * Linear position between startValue and endValue: with 100 and 300, a fraction of 0.25
         * gives 100 + round(200 * 0.25) = 150.
         */
        void interpolate(float fractionProgress) {
            this.position = this.startValue + Math.round(((float) (this.endValue - this.startValue)) * fractionProgress);
        }

        /**
         * computeScrollOffset calls this when update returns false, so it replaces the 0 that
         * update leaves in position with the real target.
         */
        void finish() {
            this.position = this.endValue;
            this.atRest = true;
            this.spring.setAtRest();
        }

        /**
         * Springs from the first argument to the second with zero initial velocity;
         * FlingScroller.startScroll passes startY2 and dy. startSpring always clears atRest, so
         * this always returns true, as does startFling.
         */
        boolean startScroll(int endValue2, int velocity2) {
            this.startValue = endValue2;
            this.endValue = endValue2;
            this.velocity = 0.0f;
            this.overshootCount = 0;
            startSpring(endValue2, velocity2, 0);
            return !this.atRest;
        }

        boolean startFling(int startValue2, int maxValue, int velocity2) {
            this.startValue = startValue2;
            this.endValue = startValue2;
            this.velocity = (float) velocity2;
            this.overshootCount = 0;
            startSpring(startValue2, maxValue, velocity2);
            return !this.atRest;
        }

        /**
         * A spring back to the nearer bound starts only when startValue2 lies outside [minBound2,
         * maxBound2]. Inside that range nothing starts and the result reflects the earlier atRest.
         */
        boolean startClamped(int startValue2, int minBound2, int maxBound2) {
            this.startValue = startValue2;
            this.endValue = startValue2;
            this.velocity = 0.0f;
            this.overshootCount = 0;
            if (startValue2 < minBound2) {
                startSpring(startValue2, minBound2, 0);
            } else if (startValue2 > maxBound2) {
                startSpring(startValue2, maxBound2, 0);
            }
            return !this.atRest;
        }

        /**
         * Common setup for state 1. Resetting position and lastUpdateTime here makes the first
         * update measure time from this call. It also fixes the margin at 100 and drives the
         * spring toward endValue2 under flingConfig.
         */
        private void startSpring(int startValue2, int endValue2, int velocity2) {
            this.atRest = false;
            this.initialVelocity = (float) velocity2;
            this.velocity = (float) velocity2;
            this.state = 1;
            this.startValue = startValue2;
            this.position = startValue2;
            this.endValue = endValue2;
            this.overscrollMargin = 100;
            this.lastUpdateTime = SystemClock.uptimeMillis();
            this.spring.setSpringConfig(flingConfig);
            this.spring.setCurrentValue((double) startValue2);
            if (velocity2 != 0) {
                this.spring.setVelocity((double) ((int) (((double) velocity2) * velocityScale)));
            }
            this.spring.setEndValue((double) endValue2);
        }

        /**
         * A start outside [minBound2, maxBound2] becomes a state-1 spring to the nearer bound,
         * carrying the scaled velocity; the stored bounds are left unchanged. A start inside
         * becomes a state-0 free fling under edgeConfig, which checkBounds watches every frame.
         */
        void flingWithBounds(int startValue2, int flingVelocity, int minBound2, int maxBound2, int margin) {
            int adjustedVelocity = (int) (((double) flingVelocity) * velocityScale);
            this.overscrollMargin = margin;
            this.atRest = false;
            this.velocity = (float) adjustedVelocity;
            this.initialVelocity = (float) adjustedVelocity;
            this.overshootCount = 0;
            this.startValue = startValue2;
            this.position = startValue2;
            if (startValue2 > maxBound2 || startValue2 < minBound2) {
                int endValue2 = minBound2;
                if (startValue2 > maxBound2) {
                    endValue2 = maxBound2;
                }
                startSpring(startValue2, endValue2, adjustedVelocity);
                return;
            }
            this.maxBound = maxBound2;
            this.minBound = minBound2;
            this.state = 0;
            this.lastUpdateTime = SystemClock.uptimeMillis();
            this.spring.setCurrentValue((double) startValue2);
            this.spring.setVelocity((double) adjustedVelocity);
            this.spring.setSpringConfig(edgeConfig);
            this.spring.setRestSpeedThreshold(50.0d);
            // The target is the far bound: inside [0, 1000] a start at 400 aims at 1000, while a
            // start at exactly 1000 aims at 0.
            this.spring.setEndValue((double) (startValue2 >= maxBound2 ? minBound2 : maxBound2));
        }

        /**
         * Only a state-0 fling is handed over: it becomes a stiffConfig spring (state 3) from
         * startV to endV. The spring velocity is read before the reset and restored after it, so
         * the motion keeps its speed. States other than 0 and 4 ignore the call.
         */
        void springTo(int startV, int endV, int overshoot) {
            if (this.state == 0) {
                this.overscrollMargin = overshoot;
                float velocity2 = (float) this.spring.getVelocity();
                this.spring.setSpringConfig(stiffConfig);
                this.state = 3;
                this.startValue = startV;
                this.lastUpdateTime = SystemClock.uptimeMillis();
                this.spring.setCurrentValue((double) startV);
                this.spring.setVelocity((double) velocity2);
                this.spring.setEndValue((double) endV);
                this.endValue = endV;
            } else if (this.state == 4) {
                this.position = 0;
                this.endValue = 0;
                this.atRest = true;
            }
        }

        /**
         * Acts only in state 0. Dropping below minBound, or going above maxBound while still
         * moving, fires the boundary callback and hands off to springTo. springTo then sets state
         * 3, so at most one of the two hand-offs below takes effect. update ignores the result.
         */
        boolean checkBounds() {
            if (this.state == 0) {
                if (this.position < this.minBound || (this.position > this.maxBound && this.velocity != 0.0f)) {
                    ScrollListener scrollListener = this.boundaryCallback;
                    if (scrollListener != null) {
                        scrollListener.onBoundaryHit();
                    }
                    if (this.position < this.maxBound) {
                        int max = this.maxBound + this.overscrollMargin;
                        int pos = this.position;
                        springTo(pos > max ? max : pos, this.minBound, this.overscrollMargin);
                    }
                    if (this.position > this.maxBound) {
                        int max2 = this.maxBound + this.overscrollMargin;
                        int pos2 = this.position;
                        springTo(pos2 > max2 ? max2 : pos2, this.maxBound, this.overscrollMargin);
                    }
                } else {
                    // A fling that stopped inside the bounds (velocity exactly 0) is also handed
                    // to springTo, heading for minBound.
                    if (this.velocity == 0.0f) {
                        springTo(this.position, this.minBound, this.overscrollMargin);
                    }
                    return false;
                }
            }
            return true;
        }

        /**
         * With bounds [0, 1000] and margin 100, positions 1101 and -101 are out, 1100 is not.
         */
        protected boolean isOutOfBounds() {
            return this.position > this.maxBound + this.overscrollMargin || this.position < this.minBound - this.overscrollMargin;
        }

        /**
         * Returns whether the axis is still moving. A start method must set lastUpdateTime first,
         * or the first step covers the whole uptime since boot.
         */
        boolean update() {
            long now = SystemClock.uptimeMillis();
            this.spring.advance(((double) (now - this.lastUpdateTime)) / 1000.0d);
            this.velocity = (float) this.spring.getVelocity();
            this.lastUpdateTime = now;
            switch (this.state) {
                case 0:
                    // endValue follows the free fling so a later finish does not move the
                    // position; checkBounds may switch the state to 3.
                    this.endValue = this.position = (int) Math.round(this.spring.getCurrentValue());
                    checkBounds();
                    return !this.spring.isAtRest();
                case 1:
                    this.position = (int) Math.round(this.spring.getCurrentValue());
                    // Keeps going while the spring moves and has not reached endValue in its
                    // direction of travel. From 0 to 500 it stops once position reaches 500; from
                    // 500 to 0, once it reaches 0. With equal ends only the rest check applies.
                    if (this.startValue >= this.endValue || this.position < this.endValue) {
                        if ((this.startValue <= this.endValue || this.position > this.endValue)
                                && !this.spring.isAtRest()) {
                            return true;
                        }
                    }
                    // Temporary: a false return makes computeScrollOffset call finish, which sets
                    // position to endValue.
                    this.position = 0;
                    if (!this.spring.isAtRest()) {
                        this.spring.setAtRest();
                    }
                    return false;
                case 2:
                    return true;
                case 3:
                    this.position = (int) Math.round(this.spring.getCurrentValue());
                    // A return spring that passes the margin is stopped and restarted from the
                    // margin edge. It becomes a zero-velocity state-1 spring to the nearer bound,
                    // and the following arrival test reads the values startClamped just set.
                    if (isOutOfBounds()) {
                        if (!this.spring.isAtRest()) {
                            this.spring.setAtRest();
                        }
                        if (this.position < this.minBound) {
                            this.position = this.minBound - this.overscrollMargin;
                            startClamped(this.position, this.minBound, this.maxBound);
                        } else if (this.position > this.maxBound) {
                            this.position = this.maxBound + this.overscrollMargin;
                            startClamped(this.position, this.minBound, this.maxBound);
                        }
                    }
                    if (this.startValue <= this.endValue || this.position > this.endValue) {
                        if ((this.startValue >= this.endValue || this.position < this.endValue)
                                && !this.spring.isAtRest()) {
                            return true;
                        }
                    }
                    this.position = 0;
                    if (!this.spring.isAtRest()) {
                        this.spring.setAtRest();
                    }
                    return false;
                default:
                    return true;
            }
        }

        private void setBoundaryCallback(ScrollListener callback) {
            this.boundaryCallback = callback;
        }
    }

    public FlingScroller(Context context) {
        this(context, (Interpolator) null);
    }

    public FlingScroller(Context context, Interpolator interpolator2) {
        this(context, interpolator2, true);
    }

    public FlingScroller(Context context, Interpolator interpolator2, boolean flywheel) {
        if (interpolator2 == null) {
            this.interpolator = new ViscousFluidInterpolator();
        } else {
            this.interpolator = interpolator2;
        }
        this.flywheelEnabled = flywheel;
        this.xAxis = new ScrollAxis(context);
        this.yAxis = new ScrollAxis(context);
    }

    public final boolean isFinished() {
        return this.xAxis.atRest && this.yAxis.atRest;
    }

    public final int getCurrY() {
        return this.yAxis.position;
    }

    public float getCurrVelocity() {
        return this.yAxis.velocity;
    }

    /**
     * Returns false only when both axes were already at rest on entry. The call that finishes the
     * last axis still returns true, so the frame callback sees false one frame later.
     */
    public boolean computeScrollOffset() {
        if (isFinished()) {
            return false;
        }
        switch (this.mode) {
            case 0:
                // Elapsed time since the x axis start, over overshootCount as the duration in
                // milliseconds, goes through the interpolator to each moving axis. Once the
                // duration has passed, abortAnimation snaps both axes and detaches.
                long timePassed = AnimationUtils.currentAnimationTimeMillis() - this.xAxis.lastUpdateTime;
                if (timePassed < ((long) this.xAxis.overshootCount)) {
                    float sc = this.interpolator.getInterpolation(((float) timePassed) / ((float) this.xAxis.overshootCount));
                    if (!this.xAxis.atRest) {
                        this.xAxis.interpolate(sc);
                    }
                    if (!this.yAxis.atRest) {
                        this.yAxis.interpolate(sc);
                        break;
                    }
                } else {
                    abortAnimation();
                    break;
                }
                break;
            case 1:
                if (!this.xAxis.atRest && !this.xAxis.update()) {
                    this.xAxis.finish();
                }
                if (!this.yAxis.atRest && !this.yAxis.update()) {
                    this.yAxis.finish();
                    break;
                }
        }
        return true;
    }

    public boolean startScroll(int startY2, int dy) {
        this.mode = 1;
        return this.yAxis.startScroll(startY2, dy);
    }

    public boolean startFling(int startY2, int maxY, int velocity2) {
        this.mode = 1;
        return this.yAxis.startFling(startY2, maxY, velocity2);
    }

    /**
     * With flywheel on and a fling still running, a new velocity with the same sign as that
     * fling's starting velocity is added to it. flingDuration is also passed on as the overscroll
     * margin.
     */
    public void fling(int startY2, int velocity2, int minY, int maxY, int flingDuration) {
        if (this.flywheelEnabled && !isFinished()) {
            float currentVelocity = this.yAxis.initialVelocity;
            float newVelocity = (float) velocity2;
            // A running fling started at 2000 plus a new 1500 gives 3500; a new -1500 stays -1500.
            if (Math.signum(newVelocity) == Math.signum(currentVelocity)) {
                velocity2 = (int) (newVelocity + currentVelocity);
            }
        }
        this.mode = 1;
        this.duration = flingDuration;
        this.startX = maxY;
        this.startY = minY;
        this.yAxis.flingWithBounds(startY2, velocity2, minY, maxY, flingDuration);
    }

    /**
     * detach clears the state listener first, so this path delivers no onStop.
     */
    public void abortAnimation() {
        this.xAxis.finish();
        this.yAxis.finish();
        detach();
    }

    public void startWith(ScrollStateListener ssl) {
        setStateListener(ssl);
        attach();
    }

    public void attach() {
        this.springSystem = SharedSpringSystem.create();
        this.systemListener = new SpringSystemListener() {

            @Override
            public void onAdvanceEnd(SpringSystem springSystem) {
                if (FlingScroller.this.computeScrollOffset()) {
                    if (FlingScroller.this.stateListener != null) {
                        FlingScroller.this.stateListener.onStart();
                    }
                } else {
                    if (FlingScroller.this.stateListener != null) {
                        FlingScroller.this.stateListener.onStop();
                    }
                    FlingScroller.this.detach();
                }
            }

            @Override
            public void onAdvanceStart(SpringSystem springSystem) {
            }
        };
        this.springSystem.register(this.systemListener);
    }

    public void setStateListener(ScrollStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * The looper keeps running after this; SpringSystem.onFrame stops it on a later frame once no
     * listeners and no active springs remain.
     */
    public void detach() {
        if (this.stateListener != null) {
            this.stateListener = null;
        }
        SharedSpringSystem sharedSpringSystem = this.springSystem;
        if (sharedSpringSystem != null) {
            SpringSystemListener springSystemListener = this.systemListener;
            if (springSystemListener != null) {
                sharedSpringSystem.unregister(springSystemListener);
            }
            this.springSystem = null;
        }
    }

    public void setBoundaryCallback(ScrollListener callback) {
        this.xAxis.setBoundaryCallback(callback);
        this.yAxis.setBoundaryCallback(callback);
    }
}
