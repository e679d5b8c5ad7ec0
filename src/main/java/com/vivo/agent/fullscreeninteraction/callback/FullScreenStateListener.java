/*
 * Event listener type with one dismiss callback and no arguments.
 */
package com.vivo.agent.fullscreeninteraction.callback;

public interface FullScreenStateListener extends FullScreenEventListener {
    void onDismiss();
}
