package com.vivo.speechsdk.module.api.tts;

import android.os.Bundle;

public interface TTSServiceListener {

    void onAudioInfo(AudioInfo audioInfo);

    void onEvent(int eventType, Bundle bundle);

    void onError(int code, String message);
}
