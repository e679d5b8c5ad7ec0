package com.vivo.agent.offline;

/**
 * Hears whether the offline model service is ready.
 */
public interface OfflineStatusListener {
    void onStatus(boolean ready);
}
