package com.vivo.speechsdk.module.api.tts;

import android.os.Bundle;

public interface ITTSService {

    int init(Bundle bundle);

    void connect();

    int start(Bundle bundle, TTSServiceListener listener);

    void pause();

    void resume();

    void stop();

    void destroy();

    boolean isSpeaking();

    void uploadText(String params, long timeout);

    String getSupportSpeakers();
}
