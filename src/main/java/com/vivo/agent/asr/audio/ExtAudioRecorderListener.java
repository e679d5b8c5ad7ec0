package com.vivo.agent.asr.audio;

/**
 * Callbacks of an app-side recorder. Status: 1 ready, 2 recording, 3 failed while recording,
 * 4 stopped. onStart gets 0 when recording began, -1 when it could not.
 */
public interface ExtAudioRecorderListener {

    void onStatus(int status);

    void onStart(int result);

    /** Audio for the recognizer: data, bytes read, recorder type, bytes before processing. */
    void onReceiveAudio(byte[] data, int readSize, int type, int originalSize);

    /** The same audio for the app's own use (volume, dumps). */
    void onAudioProcess(byte[] audio, int readSize);
}
