/*
 * Full-screen event listener that also receives a result type and a delay value.
 */
package com.vivo.agent.commonbusiness.floatfullscreen.carddata;

import com.vivo.agent.fullscreeninteraction.callback.FullScreenEventListener;

public interface CarKeyResultListener extends FullScreenEventListener {
    void executeResult(int resultType, long delaySet);
}
