package com.vivo.speechsdk.api;

public interface ResultListener {

    void onSuccess();

    void onFailed(SpeechError error);
}
