/*
 * Hooks a SpringSystem calls on each listener before and after stepping its springs every frame.
 */
package com.vivo.agent.common.animation2;

public interface SpringSystemListener {
    void onAdvanceEnd(SpringSystem springSystem);

    void onAdvanceStart(SpringSystem springSystem);
}
