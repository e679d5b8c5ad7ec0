package com.vivo.agent.asr.recognizeprocess;

/**
 * Result of a recognizer's engine init; engineType is 0 (ym) or 2 (web api).
 */
public interface IAsrInitListener {

    void onSuccess(int engineType);

    void onFail(int engineType, int what, String message);
}
