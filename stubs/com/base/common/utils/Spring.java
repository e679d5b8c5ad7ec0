// Stand-in for the vendor common library's spring (com.base.common.utils, not served): a damped
// spring moving its value towards the end value, advanced by its spring system in seconds.
package com.base.common.utils;

public class Spring {
    private static final double MAX_DELTA_TIME_SEC = 0.064;
    private static final double SOLVER_TIMESTEP_SEC = 0.001;

    private SpringConfig config = new SpringConfig(40.0, 7.0);
    private double position;
    private double velocity;
    private double endValue;
    private double restSpeedThreshold = 0.005;
    private double restDisplacementThreshold = 0.005;
    private double timeAccumulator;
    private boolean wasAtRest = true;

    public Spring setSpringConfig(SpringConfig springConfig) {
        if (springConfig == null) {
            throw new IllegalArgumentException("springConfig is required");
        }
        config = springConfig;
        return this;
    }

    public SpringConfig getSpringConfig() {
        return config;
    }

    /** Moves the spring to the value and leaves it at rest there. */
    public Spring setCurrentValue(double currentValue) {
        position = currentValue;
        return setAtRest();
    }

    public double getCurrentValue() {
        return position;
    }

    public Spring setEndValue(double value) {
        if (endValue == value && isAtRest()) {
            return this;
        }
        endValue = value;
        wasAtRest = false;
        return this;
    }

    public double getEndValue() {
        return endValue;
    }

    public Spring setVelocity(double value) {
        if (value == velocity) {
            return this;
        }
        velocity = value;
        wasAtRest = false;
        return this;
    }

    public double getVelocity() {
        return velocity;
    }

    public Spring setRestSpeedThreshold(double threshold) {
        restSpeedThreshold = threshold;
        return this;
    }

    public Spring setRestDisplacementThreshold(double threshold) {
        restDisplacementThreshold = threshold;
        return this;
    }

    public boolean isAtRest() {
        return Math.abs(velocity) <= restSpeedThreshold
                && (Math.abs(endValue - position) <= restDisplacementThreshold || config.tension == 0);
    }

    /** Stops the spring where it is. */
    public Spring setAtRest() {
        endValue = position;
        velocity = 0;
        timeAccumulator = 0;
        wasAtRest = true;
        return this;
    }

    public boolean systemShouldAdvance() {
        return !isAtRest() || !wasAtRest;
    }

    /** Advances the spring by the given seconds (at most 64 ms at once), in 1 ms steps. */
    public void advance(double realDeltaTime) {
        if (isAtRest() && wasAtRest) {
            return;
        }
        timeAccumulator += Math.min(realDeltaTime, MAX_DELTA_TIME_SEC);
        double tension = config.tension;
        double friction = config.friction;
        while (timeAccumulator >= SOLVER_TIMESTEP_SEC) {
            timeAccumulator -= SOLVER_TIMESTEP_SEC;
            // fourth-order Runge-Kutta step of x'' = tension * (end - x) - friction * x'
            double aVelocity = velocity;
            double aAcceleration = tension * (endValue - position) - friction * velocity;
            double tempPosition = position + aVelocity * SOLVER_TIMESTEP_SEC * 0.5;
            double bVelocity = velocity + aAcceleration * SOLVER_TIMESTEP_SEC * 0.5;
            double bAcceleration = tension * (endValue - tempPosition) - friction * bVelocity;
            tempPosition = position + bVelocity * SOLVER_TIMESTEP_SEC * 0.5;
            double cVelocity = velocity + bAcceleration * SOLVER_TIMESTEP_SEC * 0.5;
            double cAcceleration = tension * (endValue - tempPosition) - friction * cVelocity;
            tempPosition = position + cVelocity * SOLVER_TIMESTEP_SEC;
            double dVelocity = velocity + cAcceleration * SOLVER_TIMESTEP_SEC;
            double dAcceleration = tension * (endValue - tempPosition) - friction * dVelocity;
            position += (aVelocity + 2.0 * (bVelocity + cVelocity) + dVelocity) / 6.0 * SOLVER_TIMESTEP_SEC;
            velocity += (aAcceleration + 2.0 * (bAcceleration + cAcceleration) + dAcceleration) / 6.0 * SOLVER_TIMESTEP_SEC;
        }
        if (isAtRest()) {
            if (tension > 0) {
                position = endValue;
            } else {
                endValue = position;
            }
            velocity = 0;
            wasAtRest = true;
        } else {
            wasAtRest = false;
        }
    }
}
