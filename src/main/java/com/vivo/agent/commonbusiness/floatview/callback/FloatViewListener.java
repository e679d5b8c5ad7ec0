package com.vivo.agent.commonbusiness.floatview.callback;

/**
 * Told when a float view managed by FloatViewManager has been dismissed.
 */
public interface FloatViewListener {
    void onDismiss();
}
