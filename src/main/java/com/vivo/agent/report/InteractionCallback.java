package com.vivo.agent.report;

/**
 * Callback of an interaction started by another component: the window tells it what it did not
 * show, when speaking starts and when a card is shown; the float window also reports its status.
 */
public interface InteractionCallback {

    void onUnshowMessage(String message, int code);

    void onSpeechingStart(int status);

    void onCardShown(int status);

    /** The float window's status (1 shown, 0 removed, 2 hidden). */
    default void onStatusChanged(int status) {
    }

    default void onStatusChangedWithText(String text, int code) {
    }

    default void onCallStatusChanged(int status) {
    }
}
