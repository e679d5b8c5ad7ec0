/*
 * Estimates a fling whose speed decays exponentially, v(t) = v0·e^{−friction·t}, and gives its
 * duration in milliseconds and its signed distance. setParams, or the configure helpers that fix
 * the end velocity at 25, stores the speed as a magnitude plus a sign. The adjusted methods choose
 * between the plain model and two variants: one treats speed above 2000 separately and adds fixed
 * tail terms, and the other uses a friction of 3.2 for low speeds.
 */
package com.vivo.springkit.estimate;

import com.vivo.springkit.log.SpringLog;

public class SplineSolver {
    private static int DEFAULT_THRESHOLD = 25;
    private static int DEFAULT_COUNT = 5;

    private float friction;
    private float startPosition;
    private float startVelocity;
    private float result;
    private float adjustedPosition;
    private float endVelocity = Float.MIN_VALUE;

    /**
     * Direction of the start velocity (−1, 0 or 1), applied to distances because startVelocity is
     * kept as a magnitude.
     */
    private float sign;

    public SplineSolver() {
        startVelocity = Float.MIN_VALUE;
        startPosition = 0;
        friction = 2.2f;
    }

    /**
     * Uses the friction already set, 2.2 by default, and end velocity 25.
     */
    public void configure(float startVelocity) {
        setParams(0, startVelocity, DEFAULT_THRESHOLD, friction);
    }

    public void configureWithFriction(float startVelocity, float friction) {
        setParams(0, startVelocity, DEFAULT_THRESHOLD, friction);
    }

    public void setParams(float startPosition, float startVelocity, float endVelocity, float friction) {
        this.endVelocity = endVelocity;
        this.startVelocity = Math.abs(startVelocity);
        this.friction = friction;
        this.sign = Math.signum(startVelocity);
        this.startPosition = startPosition;
    }

    /**
     * Time for the speed to fall from startVelocity to endVelocity: 2500 to 25 at friction 2.2
     * gives |ln 0.01|/2.2 ≈ 2.093 s, returned as about 2093 ms.
     */
    public float getDuration() {
        if (startVelocity == 0) {
            SpringLog.warn("FlingEstimateUtils", "StartVelocity shouldn't be 0");
            return 0;
        }
        if (friction == 0) {
            SpringLog.warn("FlingEstimateUtils", "Friction shouldn't be 0");
            return 0;
        }
        // Velocity = StartVelocity * e^(-friction * duration)
        result = (float) (Math.log(endVelocity / startVelocity) / friction);
        result = Math.abs(result);
        // s to ms
        return 1000 * result;
    }

    public float getAdjustedDuration() {
        if (startVelocity == 0) {
                SpringLog.warn("FlingEstimateUtils", "StartVelocity shouldn't be 0");
                return 0;
        }
        if (friction == 0) {
            SpringLog.warn("FlingEstimateUtils",  "Friction shouldn't be 0");
            return 0;
        }

        float thresholdFriction = getSpeedThreshold();

        // The 3.2 friction applies only when the speed is under 2000 and the set friction is
        // lower. Otherwise the result is the time to slow from startVelocity to 2000, plus 1.157
        // s; for 2500 at friction 2.2 that is 2.093 − 1.992 + 1.157 ≈ 1.258 s.
        if (!(startVelocity < 2000 && thresholdFriction > friction)) {
            float slowdownTime = getSlowdownTime();
            result = (float) (Math.log(endVelocity / startVelocity) / friction);
            result = Math.abs(result);
            result -= slowdownTime;
            result += getOffsetConstant();
        } else {
            result = (float) (Math.log(endVelocity / startVelocity) / thresholdFriction);
            result = Math.abs(result);
        }

        // s to ms
        return 1000 * result;
    }

    /**
     * Time to slow from 2000 to endVelocity at the set friction.
     */
    private float getSlowdownTime() {
        double SsnPivot = 2000;
        float slowdownTime = (float) (Math.log(endVelocity / SsnPivot) / friction);
        slowdownTime = Math.abs(slowdownTime);
        return slowdownTime;
    }

    public float getAdjustedPosition() {
        if (startVelocity == 0) {
            SpringLog.warn("FlingEstimateUtils", "StartVelocity shouldn't be 0");
            return 0;
        }
        if (friction == 0) {
            SpringLog.warn("FlingEstimateUtils", "Friction shouldn't be 0");
            return 0;
        }

        float thresholdFriction = getSpeedThreshold();

        // In the high-speed branch, the distance to reach endVelocity minus the distance from 2000
        // to endVelocity leaves (v0 − 2000)/friction, plus a fixed 557: for 2500 at 2.2, 1125 −
        // 897.7 + 557 ≈ 784.3. The low-speed branch gives (v0 − endVelocity)/3.2. getDuration also
        // overwrites result here.
        if (!(startVelocity < 2000 && thresholdFriction > friction)) {
            adjustedPosition = getPosition(getDuration() / 1000f);
            adjustedPosition -= getSlowdownOffset();
            adjustedPosition += getDistanceOffset();
        } else {
            adjustedPosition = getPositionWithFriction(getAdjustedDuration() / 1000f, thresholdFriction);
        }

        return adjustedPosition;
    }

    private float getSlowdownOffset() {
        double a0 = 2000;
        float tsn = getSlowdownTime();
        float sn = (float) (a0 / (-friction) * (Math.exp((-friction) * tsn) - 1));
        sn *= sign;
        return sn;
    }

    private float getDistanceOffset() {
        return 557 * sign;
    }

    private float getSpeedThreshold() {
        return 3.2f;
    }

    private float getOffsetConstant() {
        return 1.157f;
    }
    /**
     * Position = StartVelocity / friction * (1 - e^(-friction * duration))
     * @param duration: (millisecond / 1000f)
     * @return Distance
     */
    public float getPosition(float duration) {
        // startPosition is not added: the value is the distance from the start, which approaches
        // startVelocity/friction.
        float position = (float) (startVelocity / (-friction) * (Math.exp((-friction) * duration) - 1));
        return position * sign;
    }

    public float getPositionWithFriction(float duration, float thresholdFriction) {
        float position = (float) (startVelocity / (-thresholdFriction) * (Math.exp((-thresholdFriction) * duration) - 1));
        return  position * sign;
    }
}
