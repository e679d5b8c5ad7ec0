package com.vivo.speechsdk.module.api.session;

import android.os.Bundle;
import android.os.Looper;

public interface ISessionManager {

    void init(Bundle params, Looper looper);

    void event(int what, int arg1, int arg2, Object obj);

    void setSessionListener(SessionListener listener);

    void release();
}
