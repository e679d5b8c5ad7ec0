/*
 * Event listener with back and refresh callbacks; FullScreenBusinessListener extends it.
 */
package com.vivo.agent.fullscreeninteraction.view2;

import com.vivo.agent.fullscreeninteraction.callback.FullScreenEventListener;

public interface FullScreenViewCallback extends FullScreenEventListener {
    void onBack();

    void onRefresh();
}
