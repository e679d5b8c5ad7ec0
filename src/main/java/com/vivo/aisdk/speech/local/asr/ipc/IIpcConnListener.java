package com.vivo.aisdk.speech.local.asr.ipc;

/**
 * Told when the connection to the AI service's local recognizer comes up or goes down.
 */
public interface IIpcConnListener {
    void onConnected();

    void onDisconnected();
}
