package com.vivo.speechsdk.tts.api;

import android.os.Bundle;

public interface ISynthesize {

    int speak(Bundle params, ISynthesizeProListener listener);

    void stop();

    void pause();

    void resume();

    boolean isSpeaking();

    void uploadText(String text);

    Bundle getSupportSpeakers();

    void destroy();
}
