/*
 * Frame source a SpringSystem drives through start and stop; the SpringSystem constructor hands
 * itself in through setSystem.
 */
package com.vivo.agent.common.animation2;

public abstract class Looper2 {
    protected SpringSystem system;

    public abstract void start();

    public abstract void stop();

    public void setSystem(SpringSystem system2) {
        this.system = system2;
    }
}
