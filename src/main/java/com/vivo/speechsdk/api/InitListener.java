package com.vivo.speechsdk.api;

public interface InitListener {

    void onSuccess();

    void onError(SpeechError error);
}
