package org.brivirel.card.api;

public interface EngineStatusListener {
    void onSdkEnabled();

    void onSdkDisabled();

    void onEngineUpdated();
}
