package com.vivo.springkit.scroller;

import android.view.animation.Interpolator;

import com.vivo.springkit.core.SpringConfig;

/**
 * A spring run from 0 to the given distance with a start velocity, used as the interpolator of a
 * snap scroll: getDuration() is the time until the spring rests, getInterpolation(t) the part of
 * the distance covered at t of that time.
 */
public class FlingScroller implements Interpolator {
    private static final double DEFAULT_TENSION = 15.5;
    private static final double DEFAULT_FRICTION = 8.0;
    private static final double STEP_SEC = 0.001;
    private static final double MAX_DURATION_SEC = 5.0;
    private static final double REST_VELOCITY = 0.005;
    private static final double REST_DISPLACEMENT = 0.001;

    private double[] samples = new double[]{0, 1};
    private double durationMs = 0;
    private float currentValue = 0;

    public void setDistanceAndVelocity(int distance, int velocity) {
        setValue(distance, velocity, DEFAULT_TENSION, DEFAULT_FRICTION);
    }

    /**
     * tension and friction in origami units, as SpringConfig takes them.
     */
    public void setValue(int distance, int velocity, double tension, double friction) {
        currentValue = 0;
        if (distance == 0) {
            samples = new double[]{1, 1};
            durationMs = 0;
            return;
        }
        double stiffness = SpringConfig.tensionFromOrigamiValue(tension);
        double damping = SpringConfig.frictionFromOrigamiValue(friction);
        // Normalised: position runs from 0 to 1, the velocity is in distances per second.
        double position = 0;
        double speed = (double) velocity / distance;
        int maxSteps = (int) (MAX_DURATION_SEC / STEP_SEC);
        double[] values = new double[maxSteps + 1];
        int steps = 0;
        values[0] = 0;
        while (steps < maxSteps) {
            double acceleration = -stiffness * (position - 1) - damping * speed;
            speed += acceleration * STEP_SEC;
            position += speed * STEP_SEC;
            values[++steps] = position;
            if (Math.abs(speed) < REST_VELOCITY && Math.abs(position - 1) < REST_DISPLACEMENT) {
                break;
            }
        }
        values[steps] = 1;
        samples = new double[steps + 1];
        System.arraycopy(values, 0, samples, 0, steps + 1);
        durationMs = steps * STEP_SEC * 1000;
    }

    public float getDuration() {
        return (float) durationMs;
    }

    @Override
    public float getInterpolation(float input) {
        double index = Math.max(0f, Math.min(1f, input)) * (samples.length - 1);
        int low = (int) Math.floor(index);
        int high = Math.min(low + 1, samples.length - 1);
        double fraction = index - low;
        currentValue = (float) (samples[low] + (samples[high] - samples[low]) * fraction);
        return currentValue;
    }

    /**
     * The value getInterpolation gave last.
     */
    public float getCurrentValue() {
        return currentValue;
    }
}
