package com.vivo.agent.asr;

/**
 * Result of SpeechSdkInit.initSpeechSdk.
 */
public interface ISpeechSdkInitListener {

    void onInitSuccess();

    void onInitFailed(int code, String message);
}
