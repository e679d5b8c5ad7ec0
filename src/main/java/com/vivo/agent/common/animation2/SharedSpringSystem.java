/*
 * SpringSystem built only through create, which picks the frame looper for the running API level.
 */
package com.vivo.agent.common.animation2;

public class SharedSpringSystem extends SpringSystem {
    public static SharedSpringSystem create() {
        return new SharedSpringSystem(LooperFactory.create());
    }

    private SharedSpringSystem(Looper2 looper) {
        super(looper);
    }
}
