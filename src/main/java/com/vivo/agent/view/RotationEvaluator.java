package com.vivo.agent.view;

import android.animation.TypeEvaluator;

/**
 * Rotation of the bonus arc: one full turn (0 to 360 degrees) over the animation. The start and
 * end values are ignored.
 */
public class RotationEvaluator implements TypeEvaluator<Object> {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return 360f * fraction;
    }
}
