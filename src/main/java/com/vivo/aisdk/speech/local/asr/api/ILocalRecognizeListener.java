package com.vivo.aisdk.speech.local.asr.api;

/**
 * Hears what the local recognizer answers to a request: a result code and its text (JSON).
 */
public interface ILocalRecognizeListener {
    void onResult(int code, String result);
}
