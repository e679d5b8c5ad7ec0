/*
 * Animator evaluator that ignores the start and end values and computes two pulsing radii, in
 * pixels, from the elapsed time of an animation of the given length, using the screen density read
 * once when the evaluator is built.
 */
package com.vivo.agent.business.chatmode.view;

import android.animation.TypeEvaluator;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.DensityUtils;

public class RadiusEvaluator implements TypeEvaluator {
    private final String tag = "RadiusEvaluator";
    private final float density = DensityUtils.getDensity(AgentApplication.getContext());

    // 动画时长
    private long durationMillis;

    public RadiusEvaluator(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    @Override
    public Object evaluate(float fraction,
                           Object startValue,
                           Object endValue) {
        RadiusValue radiusValue = new RadiusValue();
        // Elapsed seconds: with a 2000 ms duration and fraction 0.5, time is 1.0.
        float time = (float) durationMillis / 1000 * fraction;

        // 两个半径随时间按两组正弦叠加振荡
        radiusValue.radius1 = (float) (density * (30 + 10 * Math.sin(10 * time) + 10 * Math.sin(7 * time)));
        // radius2 stays within 28 to 68 dp around 48 dp, and its phase offsets shift its peaks; at
        // fraction 0 it is about 48 - 1.4 - 8.4 = 38.2 dp.
        radiusValue.radius2 = (float) (density * (48 + 10 * Math.sin(10 * time - 3) + 10 * Math.sin(7 * time - 21)));

        return radiusValue;
    }

    public class RadiusValue {
        public float radius1;
        public float radius2;


        @Override
        public String toString() {
            return "RadiusValue{" +
                    "radius1=" + radius1 +
                    ", radius2=" + radius2 +
                    '}';
        }
    }

}
