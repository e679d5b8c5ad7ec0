package com.vivo.speechsdk.asr.api;

import android.os.Bundle;

public interface IRecognizer {

    int start(Bundle params, IRecognizerListener listener);

    void stop();

    void cancel();

    void destroy();

    void feedAudioData(byte[] data, int length);

    boolean isListening();

    void updateHotWord(Bundle params, IUpdateHotWordListener listener);
}
