package com.vivo.agent.i.listeners;

/**
 * Told when the record view switches between normal and dictation mode.
 */
public interface NormalModeListener {

    void onNormalToDictation();

    void onDictationToNormal();
}
