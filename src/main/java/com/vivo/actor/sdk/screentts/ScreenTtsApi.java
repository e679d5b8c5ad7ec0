package com.vivo.actor.sdk.screentts;

/**
 * Hears the state of a screen reading action (ScreenAction) and why it changed.
 */
public interface ScreenTtsApi {
    void onState(int state, String reason);
}
