package com.vivo.springkit.utils.converter;

/**
 * Converts a spring given by damping ratio and response (period in seconds) to stiffness and
 * damping of a unit mass.
 */
public final class SpringConverter {
    private SpringConverter() {
    }

    public static double getStiffness(double response) {
        double omega = 2 * Math.PI / response;
        return omega * omega;
    }

    public static double getDamping(double dampingRatio, double response) {
        return 4 * Math.PI * dampingRatio / response;
    }
}
