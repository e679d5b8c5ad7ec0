package com.vivo.agent.asr.tts;

/**
 * Result of a TTS engine init; engineType is 1 (online) or 2 (offline).
 */
public interface ISynthesiseInitListener {

    void onInitSuccess(int engineType);

    void onInitFailed(int engineType, int errorCode, String error);
}
