package com.vivo.speechsdk.module.api.vad;

import android.os.Bundle;

public interface IVadService {

    int start(Bundle args, VadListener listener);

    void check(byte[] bytes);

    void event(int event);

    void stop();

    void destroy();

    String getVersion();
}
