// Stand-in for the vendor common library's spring config (com.base.common.utils, not served):
// a spring's tension and friction.
package com.base.common.utils;

public class SpringConfig {
    public double tension;
    public double friction;

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }
}
