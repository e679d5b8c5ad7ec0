package com.vivo.agent.i.listeners;

/**
 * Record state changes while in dictation mode.
 */
public interface DictationModeListener {

    void onDictationIdleToProcessing();

    void onDictationProcessingToIdle();
}
