/*
 * Animation evaluator that ignores the start and end values and returns 1 plus a decaying sine
 * wave, so the value overshoots around 1 and settles there; at fraction 0 it returns exactly 1.
 */
package com.vivo.agent.business.joviplayground.util;

import android.animation.TypeEvaluator;

public class DampedSineEvaluator implements TypeEvaluator {

    private float factor;

    public DampedSineEvaluator(float factor) {
        super();
        this.factor = factor;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float x = factor * fraction;
        //阻尼正弦波的中间值，主要是一个过冲
        return (float) (0.5 * Math.sin(25 * x) / Math.pow(Math.E,  4 * x) + 1);
    }
}
