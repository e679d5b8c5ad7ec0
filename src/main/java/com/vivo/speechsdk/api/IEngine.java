package com.vivo.speechsdk.api;

import android.os.Bundle;

/**
 * An engine of the SDK (ASR or TTS): init with parameters, then use; destroy ends it for good.
 */
public interface IEngine {

    void init(Bundle bundle, InitListener listener);

    boolean isInit();

    void doAction(int action);

    String getVersion();

    void destroy();

    boolean isDestroy();
}
