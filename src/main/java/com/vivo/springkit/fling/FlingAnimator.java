package com.vivo.springkit.fling;

import com.vivo.springkit.property.FloatHolder;

/**
 * A fling of a FloatHolder's value: the velocity decays by friction until it is below the rest
 * speed.
 */
public class FlingAnimator extends FlingController {
    /** Decay rate per second for friction 1. */
    private static final float DECAY_PER_FRICTION = -4.2f;
    /** Speed (per second) below which the value is at rest. */
    private static final float REST_VELOCITY = 1.0f;

    private final FloatHolder holder;
    private float friction = 1.0f;

    public FlingAnimator(FloatHolder holder) {
        this.holder = holder;
    }

    public FlingController setFriction(float friction) {
        if (friction <= 0) {
            throw new IllegalArgumentException("Friction must be positive");
        }
        this.friction = friction;
        return this;
    }

    public float getFriction() {
        return friction;
    }

    @Override
    boolean updateValue(long deltaMs) {
        float seconds = deltaMs / 1000f;
        float decay = (float) Math.exp(DECAY_PER_FRICTION * friction * seconds);
        // Position after integrating v0 * e^(k t) over the step.
        value += velocity / (DECAY_PER_FRICTION * friction) * (decay - 1);
        velocity *= decay;
        return Math.abs(velocity) < REST_VELOCITY;
    }

    @Override
    float readStartValue() {
        return holder.getValue();
    }

    @Override
    void onValueChanged(float newValue) {
        holder.setValue(newValue);
    }
}
