package com.vivo.agent.view;

import android.animation.TypeEvaluator;

/**
 * Scale of the bonus score over its animation: it grows from 0 to 1.2 in the first 30%, settles
 * back to 1 by 50% and then holds. The start and end values are ignored.
 */
public class ScaleEvaluator implements TypeEvaluator<Object> {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float scale;
        if (fraction < 0.3f) {
            scale = 1.2f * fraction / 0.3f;
        } else if (fraction < 0.5f) {
            scale = 1.2f - 0.2f * (fraction - 0.3f) / 0.2f;
        } else {
            scale = 1f;
        }
        return scale;
    }
}
