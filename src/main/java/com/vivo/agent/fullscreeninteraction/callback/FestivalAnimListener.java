/*
 * Callback contract for a result object, a cancel signal and an on/off toggle.
 */
package com.vivo.agent.fullscreeninteraction.callback;

public interface FestivalAnimListener extends FullScreenEventListener {
    void onResult(Object object);

    void onCancel();

    void onToggle(boolean state);
}
