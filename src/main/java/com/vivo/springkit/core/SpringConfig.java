package com.vivo.springkit.core;

import com.vivo.springkit.utils.converter.SpringConverter;

/**
 * A spring's settings. configType 0: tension and friction in origami units, also held as
 * stiffness and damping; configType 1: damping ratio and response.
 */
public class SpringConfig {
    public double tension;
    public double friction;
    public double stiffness;
    public double damping;
    public double dampingRatio;
    public double response;
    public int configType;

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
        this.stiffness = tensionFromOrigamiValue(tension);
        this.damping = frictionFromOrigamiValue(friction);
        this.configType = 0;
    }

    public static SpringConfig fromDampingRatioAndResponse(double dampingRatio, double response) {
        SpringConfig config = new SpringConfig(0, 0);
        config.dampingRatio = dampingRatio;
        config.response = response;
        config.stiffness = SpringConverter.getStiffness(response);
        config.damping = SpringConverter.getDamping(dampingRatio, response);
        config.configType = 1;
        return config;
    }

    public static double tensionFromOrigamiValue(double origamiValue) {
        return origamiValue == 0 ? 0 : (origamiValue - 30.0) * 3.62 + 194.0;
    }

    public static double frictionFromOrigamiValue(double origamiValue) {
        return origamiValue == 0 ? 0 : (origamiValue - 8.0) * 3.0 + 25.0;
    }
}
