package com.vivo.speechsdk.asr.api;

import android.os.Bundle;

public interface IVad {

    int start(Bundle params, IVadListener listener);

    void check(byte[] data);

    void event(int event);

    void stop();

    void destroy();
}
