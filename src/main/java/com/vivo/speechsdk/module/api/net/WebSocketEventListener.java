package com.vivo.speechsdk.module.api.net;

import android.os.Bundle;

public interface WebSocketEventListener {

    void onEvent(int event, Bundle bundle);
}
