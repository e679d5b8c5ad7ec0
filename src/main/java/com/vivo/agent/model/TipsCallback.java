package com.vivo.agent.model;

/**
 * Receives data that a producer prepared for the caller (for example the share data of a page).
 */
public interface TipsCallback {
    void onTipsReceived(Object tips);
}
