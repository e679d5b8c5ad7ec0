/*
 * Models a damped spring with mass fixed at 1 that moves an offset toward a rest point, and
 * estimates when the motion settles. start() clamps the spring constants, stores the thresholds
 * and calls solve(). solve() picks a critical, overdamped or underdamped closed form by comparing
 * damping² with 4·mass·stiffness. The chosen solution computes its settle time in its constructor,
 * reading the outer thresholds and spring fields and writing the outer currentVelocity. Afterwards
 * getPosition, getVelocity and isFinished evaluate that closed form at a time in seconds, and
 * getDuration turns the settle time into milliseconds.
 */
package com.vivo.springkit.estimate;

import android.content.Context;
import android.os.SystemClock;

import com.vivo.springkit.core.SpringConfig;
import com.vivo.springkit.log.SpringLog;
import com.vivo.springkit.utils.SpringSettings;
import com.vivo.springkit.utils.converter.SpringConverter;

import java.lang.ref.WeakReference;

public class ScrollSolver {
    /**
     * Closed-form motion chosen by solve(); it stays null until start() runs, and getDuration
     * reads it without a null check, so getDuration needs start() first.
     */
    private SolutionBase solution;
    /**
     * Velocity at the point where a solution's main settle search begins, written by the
     * estimators when they reach that search and returned by getCurrentVelocity.
     */
    private float currentVelocity;
    private float scale = 1.0f;
    /**
     * The estimators use this as the tolerance on the position offset, and isFinished uses it as
     * the tolerance on both position and velocity; both setters keep it non-negative.
     */
    protected float velocityThreshold = Float.MIN_VALUE;
    /**
     * Read only by the underdamped estimator, as the speed a zero crossing must drop to before the
     * root search starts.
     */
    protected float positionThreshold = Float.MIN_VALUE;
    /**
     * Rest point: start() stores its endPosition argument here, and getPosition adds it to the
     * solution's offset, which decays toward zero.
     */
    protected float startPosition = 0;

    public float damping = 15.0f;
    public float stiffness = 800.0f;
    public float mass = 1.0f;

    /**
     * Initial absolute position: start() stores its startPosition argument here, so the solved
     * offset begins at this value minus the rest point.
     */
    protected float targetPosition = 0;
    /**
     * Milliseconds from SystemClock.elapsedRealtime() at the end of start(); negative times passed
     * to getPosition, getVelocity and isFinished are measured from it.
     */
    protected long startTime = 0;
    protected float initialVelocity = 0;
    private float deltaTime = 16.0f;
    private int refreshRate = 60;
    private WeakReference<Context> contextRef = null;

    /**
     * The context is held weakly so the solver does not keep it alive; the default thresholds come
     * from getScaledDelta(), giving 0.75 and so 46.875 for the position threshold.
     */
    public ScrollSolver(Context context) {
        this.contextRef = new WeakReference(context);
        setVelocityThreshold(getScaledDelta());

    }

    /**
     * Stiffness and damping are clamped before solve() because the solution constructors read
     * them, along with the thresholds, while estimating; stiffness 1500 becomes 999 and damping
     * 0.5 becomes 1.
     */
    public void start(float startPosition, float endPosition, int initialVelocity, SpringConfig springConfig, float velocityThreshold, float positionThreshold) {
        // Refreshes deltaTime from the display refresh rate before solving.
        updateFrameDelta();
        this.mass = 1.0f;
        float str;
        float friction;
        // configType 0 takes damping and stiffness directly; any other type converts them from
        // dampingRatio and response.
        if (springConfig.configType == 0) {
            friction = (float) springConfig.damping;
            str = (float) springConfig.stiffness;
        } else {
            friction = (float) SpringConverter.getDamping(springConfig.dampingRatio, springConfig.response);
            str = (float) SpringConverter.getStiffness(springConfig.response);
        }
        this.stiffness = Math.min(Math.max(1.0f, str), 999.0f);
        this.damping = Math.min(Math.max(1.0f, friction), 99.0f);
        this.solution = null;
        this.targetPosition = startPosition;
        this.startPosition = endPosition;
        this.initialVelocity = (float) initialVelocity;
        // startTime is zero while solving, and the clock is read only after solve() returns, so
        // elapsed time does not include the cost of the estimate.
        this.startTime = 0;
        setThresholds(velocityThreshold, positionThreshold);
        // With a start of 100 and an end of 300, the solution begins at offset −200 and decays
        // toward 0.
        this.solution = solve(this.targetPosition - this.startPosition, this.initialVelocity);
        this.startTime = SystemClock.elapsedRealtime();
    }

    /**
     * True when value lies strictly within compareValue of zero; isFinished uses it for the
     * velocity test.
     */
    private boolean isNear(float value, float compareValue) {
        return isWithinRange(value, 0.0f, compareValue);
    }

    /**
     * Chooses the solution family from the sign of damping² − 4·mass·stiffness and fits its two
     * constants to the initial offset and velocity. With damping 15 and stiffness 800 this
     * compares 225 with 3200, so the underdamped branch runs with decay −7.5 and frequency √2975/2
     * ≈ 27.27.
     */
    public SolutionBase solve(float initialPosition, float initialVel) {
        SpringLog.debug("SpringEstimateUtils", "solve : s=" + initialPosition + " , velocity=" + initialVel);
        float d = this.damping * this.damping;
        float f = 4.0f * this.mass * this.stiffness;
        float g = this.damping * this.damping - 4.0f * this.mass * this.stiffness;
        int compare = Float.compare(d, f);
        SpringLog.debug("SpringEstimateUtils", "compare=" + compare);
        if (compare == 0) {
            float cr = (-this.damping) / (this.mass * 2.0f);
            // For x = (A + Bt)e^{rt}, A is the initial offset and x'(0) = rA + B, so B = v0 −
            // r·x0.
            return new CriticalSolution(initialPosition, initialVel - (cr * initialPosition), cr);
        }
        else if (compare > 0) {
            float r1 = (float) ((-this.damping - Math.sqrt((double) g)) / ((double) (this.mass * 2.0f)));
            float r2 = (float) ((-this.damping + Math.sqrt((double) g)) / ((double) (2.0f * this.mass)));
            // Solves c1 + c2 = x0 and r1·c1 + r2·c2 = v0 for the two exponential weights.
            float c2 = (initialVel - (r1 * initialPosition)) / (r2 - r1);
            return new OverdampedSolution(initialPosition - c2, c2, r1, r2);
        } else {
            float wd = (float) (Math.sqrt((double) f - d) / ((double) (2.0f * this.mass)));
            float r = (-this.damping) / (2.0f * this.mass);
            // x(0) = A and x'(0) = rA + wd·B give A = x0 and B = (v0 − r·x0)/wd.
            return new UnderdampedSolution(initialPosition, (initialVel - (r * initialPosition)) / wd, wd, r);
        }
    }

    /**
     * Repeated-root case; the settle time is estimated once in the constructor and cached in
     * result.
     */
    private class CriticalSolution extends SolutionBase {
        float coefficientA;
        float coefficientB;
        float rate;

        public CriticalSolution(float c1, float c2, float r) {
            super();
            SpringLog.debug("SpringEstimateUtils", "Solution3 c1=" + c1 + " , c2=" + c2 + " , r=" + r);
            this.coefficientA = c1;
            this.coefficientB = c2;
            this.rate = r;
            estimateDuration();
        }

        @Override
        public float getPositionAt(float time) {
            float res = (float) ((this.coefficientA + (this.coefficientB * time)) * Math.pow(2.718281828459045d, (double) (this.rate * time)));
            this.position = res;
            return res;
        }

        @Override
        public float getVelocityAt(float t) {
            float exp = (float) Math.pow(2.718281828459045d, (double) (this.rate * t));
            // Derivative of (A + Bt)e^{rt}: r(A + Bt)e^{rt} + B·e^{rt}.
            this.velocity = (this.rate * (this.coefficientA + (this.coefficientB * t)) * exp) + (this.coefficientB * exp);
            return this.velocity;
        }

        /**
         * Sets result to the time the offset reaches within velocityThreshold of zero, to 0 when a
         * Newton step leaves the valid range, or to −1 after the iteration limit.
         */
        public final void estimateDuration() {
            float time = 0.0f;

            /* Initial guess where the second derivative of the position is 0 */
            time = -((this.coefficientB * 2.0f / this.rate + this.coefficientA) / this.coefficientB);

            /* If time < 0, init time = 0 */
            if (time < 0 || Float.isInfinite(time) || Float.isNaN(time)) {
                time = 0;
            } else {
                /* Halve time while the position is below the threshold */
                float position = getPositionAt(time);
                int repeatCounter = 0;
                // Halving toward zero moves back to earlier times where the offset is still above
                // the tolerance, so the Newton steps start outside the band; after 1000 halvings
                // the current time is kept as the result.
                while (isBelow(Math.abs(position), velocityThreshold, 0)) {
                    repeatCounter++;
                    if (repeatCounter > 999.0f) {
                        break;
                    }
                    time = (time + 0) / 2;
                    position = getPositionAt(time);
                }

                /* Iteration limit reached */
                if (repeatCounter > 999.0f) {
                    this.result = time;
                    return;
                }
            }

            /* Newton iteration until the position reaches the threshold */
            int repeatCounter = 0;
            float position = getPositionAt(time);
            float velocity = getVelocityAt(time);
            // Recorded before Newton stepping, so it is the velocity at the starting guess rather
            // than at the settle time.
            currentVelocity = velocity;
            SpringLog.debug("SpringEstimateUtils", "Solution1 curVelocity=" + currentVelocity);
            while (isAbove(Math.abs(position), velocityThreshold, 0)) {
                repeatCounter++;
                if (repeatCounter > 999.0f) {
                    break;
                }
                // Newton step toward the zero of the offset; a time below zero or not finite ends
                // the search with result 0.
                time -= position / velocity;
                if (time < 0 || Float.isNaN(time) || Float.isInfinite(time)) {
                    this.result = 0;
                    return;
                }
                position = getPositionAt(time);
                velocity = getVelocityAt(time);
            }

            // repeatCounter exceeds 999 only through the break, so −1 marks no convergence, which
            // getDuration turns into 500 ms.
            if (repeatCounter > 999.0f) {
                this.result = -1.0f;
            } else {
                this.result = time;
            }
        }

        @Override
        public float getSettleTime() {
            return result;
        }

        /**
         * The velocity r(A + Bt)e^{rt} + B·e^{rt} has at most one zero, so this returns the
         * extreme offset there, or the offset at time 0 when that point lies in the past; the
         * caller adds no rest point.
         */
        @Override
        public float getFinalPosition() {
            float time = 0.0f;

            /* Time where the position has an extremum: d(position) / d(time) = 0 */
            time = -((this.coefficientA + this.coefficientB / this.rate) / this.coefficientB);

            /* If time < 0, init time = 0 */
            if (time < 0 || Float.isInfinite(time)) {
                time = 0;
            }

            return getPositionAt(time);
        }
    }

    /**
     * Two distinct real roots: the offset is a sum of two decaying exponentials.
     */
    private class OverdampedSolution extends SolutionBase {
        float coefficientA;
        float coefficientB;
        float rateA;
        float rateB;

        public OverdampedSolution(float c1, float c2, float r1, float r2) {
            super();
            SpringLog.debug("SpringEstimateUtils", "Solution2 c1=" + c1 + " , c2=" + c2 + " , r1=" + r1 + " , r2=" + r2);
            this.coefficientA = c1;
            this.coefficientB = c2;
            this.rateA = r1;
            this.rateB = r2;
            estimateDuration();
        }

        @Override
        public float getPositionAt(float time) {
            float res = (this.coefficientA * ((float) Math.pow(2.718281828459045d, (double) (this.rateA * time)))) + (this.coefficientB * ((float) Math.pow(2.718281828459045d, (double) (this.rateB * time))));
            this.position = res;
            return res;
        }

        @Override
        public float getVelocityAt(float time) {
            this.velocity = (this.coefficientA * this.rateA * ((float) Math.pow(2.718281828459045d, (double) (this.rateA * time)))) + (this.coefficientB * this.rateB * ((float) Math.pow(2.718281828459045d, (double) (this.rateB * time))));
            return this.velocity;
        }

        public final void estimateDuration() {
            SpringLog.debug("SpringEstimateUtils", "Solution2 doEstimateDuration");

            // Zero of the second derivative A·r1²e^{r1t} + B·r2²e^{r2t}, solved for t by taking
            // logs of the magnitudes.
            float time = ((float) Math.log(Math.abs(this.coefficientA * this.rateA * this.rateA)) - (float) Math.log(Math.abs((-this.coefficientB) * this.rateB * this.rateB))) / (this.rateB - this.rateA);

            /* If time < 0 or is Infinite or is NaN, init time = 0 */
            if (time < 0 || Float.isInfinite(time) || Float.isNaN(time)) {
                time = 0;
            } else {
                /* Halve time while the position is below the threshold */
                float position = getPositionAt(time);
                int repeatCounter = 0;
                while (isBelow(Math.abs(position), velocityThreshold, 0)) {
                    repeatCounter++;
                    if (repeatCounter > 999.0f) {
                        break;
                    }
                    time = (time + 0) / 2;
                    position = getPositionAt(time);
                }

                /* Iteration limit reached */
                if (repeatCounter > 999.0f) {
                    this.result = time;
                    return;
                }
            }

            /* Newton iteration until the position reaches the threshold */
            float position = getPositionAt(time);
            float velocity = getVelocityAt(time);
            // As in the critical case, currentVelocity is taken at the starting guess.
            currentVelocity = velocity;
            SpringLog.debug("SpringEstimateUtils", "Solution2 curVelocity=" + currentVelocity);
            int repeatCounter = 0;
            while (isAbove(Math.abs(position), velocityThreshold, 0)) {
                repeatCounter++;
                if (repeatCounter > 999.0f) {
                    break;
                }
                time -= position / velocity;
                if (time < 0 || Float.isNaN(time) || Float.isInfinite(time)) {
                    this.result = 0;
                    return;
                }
                position = getPositionAt(time);
                velocity = getVelocityAt(time);
            }

            if (repeatCounter > 999.0f) {
                this.result = -1.0f;
            } else {
                this.result = time;
            }
        }

        @Override
        public float getSettleTime() {
            return this.result;
        }

        @Override
        public float getFinalPosition() {
            // Zero of the velocity A·r1·e^{r1t} + B·r2·e^{r2t}; the offset there is the extreme
            // one, or the start offset when the zero lies before time 0.
            float time = ((float) Math.log(Math.abs(this.coefficientA * this.rateA)) - (float) Math.log(Math.abs((-this.coefficientB) * this.rateB))) / (this.rateB - this.rateA);
            if (time < 0 || Float.isInfinite(time)) {
                time = 0;
            }
            return getPositionAt(time);
        }
    }

    /**
     * Complex roots: the offset oscillates as e^{decay·t}(A·cos + B·sin) of frequency·t.
     */
    private class UnderdampedSolution extends SolutionBase {
        float amplitudeA;
        float amplitudeB;
        float frequency;
        float decay;

        public UnderdampedSolution(float c1, float c2, float wd, float r) {
            super();
            this.amplitudeA = c1;
            this.amplitudeB = c2;
            this.frequency = wd;
            this.decay = r;
            estimateDuration();
        }

        @Override
        public float getPositionAt(float t) {
            float res = ((float) Math.pow(2.718281828459045d, (double) (this.decay * t))) * ((this.amplitudeA * ((float) Math.cos((double) (this.frequency * t)))) + (this.amplitudeB * ((float) Math.sin((double) (this.frequency * t)))));
            this.position = res;
            return res;
        }

        @Override
        public float getVelocityAt(float time) {
            float exp = (float) Math.pow(2.718281828459045d, (double) (this.decay * time));
            float cos = (float) Math.cos((double) (this.frequency * time));
            float sin = (float) Math.sin((double) (this.frequency * time));
            this.velocity = ((this.amplitudeB * this.frequency * cos) - (this.frequency * this.amplitudeA * sin)) * exp + (this.decay * exp * ((this.amplitudeB * sin) + (this.amplitudeA * cos)));
            return this.velocity;
        }

        /**
         * Walks from zero crossing to zero crossing, half a period apart, until the speed there is
         * at most positionThreshold. It then runs solveRoot over the half period next to the
         * matching velocity extremum; the result is −1 after 999 steps.
         */
        public final void estimateDuration() {
            SpringLog.debug("SpringEstimateUtils", "Solution3 doEstimateDuration");
            // ratio is the damping ratio c/(2√(mk)), temp is the undamped frequency √(k/m), and w
            // is their damped frequency, which equals the frequency field.
            float ratio = (float) Math.sqrt(((double) ((ScrollSolver.this.damping * ScrollSolver.this.damping) / (4.0f * ScrollSolver.this.mass * ScrollSolver.this.stiffness))) / 1.0d);
            float temp = (float) Math.sqrt((double) (ScrollSolver.this.stiffness / ScrollSolver.this.mass));
            float w = ((float) Math.sqrt((double) (1.0f - (ratio * ratio)))) * temp;
            // Half a period: consecutive zero crossings and consecutive extrema lie this far
            // apart.
            float searchDelta = 3.1415927f / w;

            float acosOfFix = (float) Math.acos(0.0d);
            float acosOfTheta = (float) Math.atan(amplitudeB / amplitudeA);
            // atan yields NaN only for a NaN quotient, as when both amplitudes are zero; that
            // spring is already at rest, so its settle time is 0.
            if (Float.isNaN(acosOfTheta)) {
                this.result = 0;
                return;
            }
            /* First zero crossing of the position */
            float time = ((acosOfTheta + acosOfFix) % 3.1415927f) / this.frequency;

            // tan(θ + π/2) = −A/B, so this time solves A·cos + B·sin = 0; because θ + π/2 lies in
            // (0, π), the time falls in (0, π/w).
            float velocity = getVelocityAt(time);
            currentVelocity = velocity;
            SpringLog.debug("SpringEstimateUtils", "Solution3 curVelocity=" + currentVelocity);

            /* Step by half periods until the velocity is below the threshold */
            float originTime = 0;
            // π/2 + atan(w/(ratio·temp)) is congruent mod π to −atan(|decay|/w), the phase where
            // the velocity is zero, so originDuration starts at the first extremum of the offset,
            // in [0, π/w).
            float estimateRes = (acosOfFix + ((float) Math.atan((double) (w / (ratio * temp))))) + acosOfTheta;
            float originDuration = (estimateRes % 3.1415927f) / w;
            int repeatCounter = 0;
            while (true) {
                float fabs = Math.abs(velocity);
                float f2 = ScrollSolver.this.positionThreshold;
                // The speed at successive zero crossings shrinks by e^{decay·π/w} per step; with
                // decay −7.5 and w ≈ 27.27 that factor is about 0.42.
                if (fabs <= f2 || repeatCounter >= 999.0f) {
                    break;
                }
                // All three times advance together, so their spacing stays fixed and only the half
                // period shifts.
                time += searchDelta;
                velocity = getVelocityAt(time);
                originTime += searchDelta;
                originDuration += searchDelta;
                repeatCounter++;
            }

            if (repeatCounter >= 999.0f) {
                /* Not found */
                this.result = -1.0f;
                return;
            }

            estimateRes = -1.0f;
            // If the extremum comes before the crossing in the current half period, the search
            // covers the half period after the extremum; if the crossing comes first, it covers
            // the half period ending at the extremum, clipped at 0. Otherwise estimateRes stays
            // −1.
            if ((originTime <= originDuration && originDuration < time) || originTime == time) {
                estimateRes = solveRoot(originDuration, searchDelta + originDuration);
                SpringLog.debug("SpringEstimateUtils", "res=" + estimateRes);
            } else if (originTime < time && time < originDuration) {
                estimateRes = solveRoot(Math.max(0.0f, originDuration - searchDelta), originDuration);
            }
            this.result = estimateRes;
        }

        @Override
        public float getSettleTime() {
            return this.result;
        }

        /**
         * Offset at the first extremum, found with the same phase formula as estimateDuration; 0
         * when the amplitude quotient is NaN.
         */
        @Override
        public float getFinalPosition() {
            float ratio = (float) Math.sqrt(((double) ((ScrollSolver.this.damping * ScrollSolver.this.damping) / (4.0f * ScrollSolver.this.mass * ScrollSolver.this.stiffness))) / 1.0d);
            float temp = (float) Math.sqrt((double) (ScrollSolver.this.stiffness / ScrollSolver.this.mass));
            float w = (float) (temp * Math.sqrt(1.0f - (ratio * ratio)));
            float acosOfTheta = (float) Math.atan((double) (this.amplitudeB / this.amplitudeA));
            if (Float.isNaN(acosOfTheta)) {
                return 0.0f;
            }
            return getPositionAt((float) (((Math.acos(0.0d) + ((float) Math.atan((double) (w / (ratio * temp))))) + acosOfTheta) % 3.141592653589793d / w));
        }
    }

    /**
     * Shared root search over the offset. samples holds 17 positions spaced evenly from left to
     * right, and each solveRoot pass rewrites it before findRootInRange reads it.
     */
    private abstract class SolutionBase {
        protected float offset = 0.0f;
        protected float velocity = 0.0f;
        protected float result = 0.0f;
        protected float position = 0.0f;
        private float[] samples = new float[17];

        protected SolutionBase() {
        }

        /**
         * Interpolates linearly inside the first sample pair that reaches threshold, rising if the
         * midpoint velocity is positive and falling otherwise; returns right if no sample reaches
         * it. With left 0, step 0.03125 and samples 0.5 then 1.0 at i = 3 around threshold 0.75,
         * the result is (2 + 0.25/0.5)·0.03125 = 0.078125.
         */
        private float findRootInRange(float threshold, float left, float right) {
            boolean isUp = false;
            float delta = (right - left) / 16.0f;
            SpringLog.debug("SpringEstimateUtils", "delta=" + delta);

            /* Check trend of velocity */
            if (getVelocityAt((right + left) / 2) > 0) {
                isUp = true;
            } else {
                isUp = false;
            }

            /* Foreach samples */
            for (int i = 1; i < 17; i++) {
                /* Increase steadily */
                if (isUp == true && !(samples[i] < threshold)) {
                    float diff = samples[i] - samples[i - 1];
                    // Equal neighbours give no slope to interpolate, so the earlier sample's time
                    // is used.
                    if (diff == 0) {
                        return left + (i - 1) * delta;
                    }
                    return left + ((i - 1) + (threshold - samples[i - 1]) / diff) * delta;
                }

                /* Decrease steadily */
                if (isUp == false && !(samples[i] > threshold)) {
                    float diff = samples[i] - samples[i - 1];
                    if (diff == 0) {
                        return left + ((i - 1) * delta);
                    }
                    // Same interpolation as the rising case, written from the later sample: i −
                    // (s[i] − t)/diff equals (i − 1) + (t − s[i−1])/diff.
                    return left + (i - ((samples[i] - threshold) / diff)) * delta;
                }
            }

            return right;
        }

        /**
         * Brackets a crossing of +velocityThreshold or −velocityThreshold among the samples and
         * interpolates it. It narrows the range while the estimate already lies inside the band,
         * then refines with Newton steps. Returns left when no crossing is bracketed, and −1 after
         * 999 Newton steps.
         */
        public float solveRoot(float left, float right) {
            int i;
            float threshold = 0.0f;
            int flag = 0;
            // The 17 samples span left to right exactly; a 0.5 s range
            // gives steps of 0.03125 s.
            float delta = (right - left) / 16.0f;

            /* Update samples */
            for (i = 0; i < 17; i++) {
                samples[i] = getPositionAt((i * delta) + left);
            }

            /* Look for a sign change of the samples relative to +threshold or -threshold */
            threshold = ScrollSolver.this.velocityThreshold;
            for (i = 1; i < 17; i++) {
                // A negative product means the two samples lie on opposite sides of
                // +velocityThreshold; for each pair the positive side is tested before the
                // negative one.
                float condition1 = (samples[i - 1] - ScrollSolver.this.velocityThreshold) * (samples[i] - ScrollSolver.this.velocityThreshold);
                if (condition1 < 0) {
                    /* Root found */
                    flag = 1;
                    break;
                }

                condition1 = (samples[i - 1] + ScrollSolver.this.velocityThreshold) * (samples[i] + ScrollSolver.this.velocityThreshold);
                if (condition1 < 0) {
                    /* Root found */
                    flag = 1;
                    threshold = -ScrollSolver.this.velocityThreshold;
                    break;
                }
            }
            /* No root found */
            if (flag == 0) {
                return left;
            }

            /* Update result */
            float bestRoot = findRootInRange(threshold, left, right);
            float old = right;

            /* Narrow the range while the position is below the threshold and the range still shrinks by at least 0.0625 */
            while (Math.abs(getPositionAt(bestRoot)) < ScrollSolver.this.velocityThreshold && old - bestRoot >= 0.0625f) {
                old = bestRoot;
                float quarter_delta = (bestRoot - left) / 16.0f;

                /* Update samples */
                for (i = 0; i < 17; i++) {
                    samples[i] = getPositionAt((i * quarter_delta) + left);
                }

                /* Update result */
                bestRoot = findRootInRange(threshold, left, bestRoot);
            }
            /* Newton iteration until the position is within the threshold */
            float position = getPositionAt(bestRoot);
            float velocity = getVelocityAt(bestRoot);
            int repeatCounter = 0;
            // The counter reaches 1000 only through the break, which selectResult maps to −1.
            while (!(Math.abs(position) <= ScrollSolver.this.velocityThreshold)) {
                if (((float) repeatCounter) >= 999.0f) {
                    repeatCounter++;
                    break;
                }

                bestRoot -= position / velocity;
                position = getPositionAt(bestRoot);
                velocity = getVelocityAt(bestRoot);
                repeatCounter++;
            }
            return selectResult((float) repeatCounter, bestRoot);
        }

        /* Returns -1 when the iteration limit was exceeded */
        private float selectResult(float result, float bestRoot) {
            if (result <= 999.0f) {
                return bestRoot;
            }
            return -1.0f;
        }

        public abstract float getPositionAt(float f);

        public abstract float getVelocityAt(float f);

        public abstract float getSettleTime();

        public abstract float getFinalPosition();
    }

    /**
     * Converts the settle time from seconds to milliseconds, so 0.35 becomes 350; −1 (no estimate)
     * becomes a 500 ms fallback, while a 0 from an early exit stays 0.
     */
    public float getDuration() {
        SolutionBase solutionBase = this.solution;
        float time = solutionBase.getSettleTime();
        if (Float.compare(time, -1.0f) == 0) {
            /* No estimate found */
            return 500.0f;
        }
        return time * 1000.0f;
    }

    /**
     * Extreme offset computed by the solution, without startPosition added; 0 before start().
     */
    public float getFinalPosition() {
        return solution != null ? solution.getFinalPosition() : 0;
    }

    /**
     * @param time : (millisecond / 1000f), negative for the current time
     * @return  Position
     */
    public float getPosition(float time) {
        // A negative time means now: milliseconds elapsed since start(), divided by 1000.
        if (time < 0) {
            time = (float) ((SystemClock.elapsedRealtime() - startTime) / 1000.0);
        }
        // Offsets are relative to the rest point, so startPosition is added back; 0 before
        // start().
        return solution != null ? this.startPosition + solution.getPositionAt(time) : 0;
    }

    public float getStartPosition() {
        return startPosition;
    }

    public float getTargetPosition() {
        return targetPosition;
    }

    public float getStartTime() {
        return startTime;
    }

    /**
     * Settled when the position and the velocity lie strictly within velocityThreshold of the rest
     * point and of zero; a negative time is resolved once here, so both reads use the same
     * instant.
     */
    public boolean isFinished(float time) {
        if (time < 0) {
            time = (float) ((SystemClock.elapsedRealtime() - startTime) / 1000.0);
        }
        float curPosition = getPosition(time);
        float curVelocity = getVelocity(time);
        return isWithinRange(curPosition, startPosition, velocityThreshold) && isNear(curVelocity, velocityThreshold);
    }

    /**
     * @param time : (millisecond / 1000f) Time after started, negative for the current time
     * @return Velocity
     */
    public float getVelocity(float time) {
        if (time < 0) {
            time = (float) ((SystemClock.elapsedRealtime() - startTime) / 1000.0);
        }
        return solution != null ? solution.getVelocityAt(time) : 0.0f;
    }

    public float getCurrentVelocity() {
        return this.currentVelocity;
    }

    /**
     * positionThreshold is set to 62.5 times the velocity threshold, so 0.75 gives 46.875.
     */
    public ScrollSolver setVelocityThreshold(float velocityThreshold) {
        this.velocityThreshold = Math.abs(velocityThreshold);
        this.positionThreshold = this.velocityThreshold * 62.5f;
        return this;
    }

    /**
     * Sets both thresholds independently; unlike the velocity threshold, positionThreshold is
     * stored with its sign.
     */
    public ScrollSolver setThresholds(float velocityThreshold, float positionThreshold) {
        this.velocityThreshold = Math.abs(velocityThreshold);
        this.positionThreshold = positionThreshold;
        return this;
    }

    /**
     * 0.75 times scale, which stays 1.0 in this class, so the result is 0.75.
     */
    public float getScaledDelta() {
        float pxpSec = 1.0f;
        return 0.75f * pxpSec * this.scale;
    }

    /**
     * Strict bounds: a value exactly threshold away counts as outside.
     */
    private boolean isWithinRange(float value, float target, float threshold) {
        return value > target - threshold && value < (target + threshold);
    }

    /**
     * isBelow and isAbove subtract threshold from target; callers here pass 0, which makes them
     * plain < and > comparisons.
     */
    public boolean isBelow(float value, float target, float threshold) {
        return value < target - threshold;
    }

    public boolean isAbove(float value, float target, float threshold) {
        return value > target - threshold;
    }

    /**
     * Reads the display refresh rate through SpringSettings and maps it to a frame time in
     * milliseconds; a missing or collected context leaves refreshRate and deltaTime unchanged.
     */
    private void updateFrameDelta() {
        SpringLog.debug("SpringEstimateUtils", "setMaxDeltaTimeSec");
        if (contextRef == null) {
            SpringLog.debug("SpringEstimateUtils", "null == mContextWeakReference");
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            SpringLog.debug("SpringEstimateUtils", "null == context");
            return;
        }
        refreshRate = SpringSettings.getRefreshRate(context);
        // Roughly 1000/rate in whole milliseconds.
        // Other rates keep the previous deltaTime, 16 by default.
        switch (refreshRate) {
            case 30:
                deltaTime = 33.0f;
                break;
            case 60:
                deltaTime = 16.0f;
                break;
            case 72:
                deltaTime = 14.0f;
                break;
            case 90:
                deltaTime = 11.0f;
                break;
            case 120:
                deltaTime = 8.0f;
                break;
            case 144:
                deltaTime = 7.0f;
                break;
        }
        SpringLog.debug("SpringEstimateUtils", "DELTA_TIME_SEC=" + this.deltaTime);
    }
}
