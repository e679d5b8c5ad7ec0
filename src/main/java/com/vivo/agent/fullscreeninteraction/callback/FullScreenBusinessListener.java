/*
 * Adds enter, exit and state-change callbacks, the last with a code and an animation choice, to
 * the inherited back and refresh callbacks.
 */
package com.vivo.agent.fullscreeninteraction.callback;

import com.vivo.agent.fullscreeninteraction.view2.FullScreenViewCallback;

public interface FullScreenBusinessListener extends FullScreenViewCallback {
    void onEnter();

    void onStateChanged(int stateCode, boolean useAnimation);

    void onExit();
}
