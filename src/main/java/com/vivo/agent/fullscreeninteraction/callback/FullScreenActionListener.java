/*
 * Event listener type with a single trigger callback and no arguments.
 */
package com.vivo.agent.fullscreeninteraction.callback;

public interface FullScreenActionListener  extends FullScreenEventListener{

    void onTrigger();
}
