/*
 * Event listener receiving a reset signal and text strings.
 */
package com.vivo.agent.fullscreeninteraction.callback;

public interface RecommendListListener extends FullScreenEventListener {
    void onReset();

    void onText(String textStr);
}
