package com.vivo.speechsdk.asr.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.param.RecognizerBinder;

/**
 * The recognizer's service side that ServiceKeeper binds to and keeps alive. On the client's first
 * command (type 10, sent on every connection) it keeps the client's sender (key_client_sender) to
 * answer through.
 */
public class RecognizerService extends Service {
    private static final String TAG = "RecognizerService";
    private static final int CMD_BIND = 10;

    private volatile RecognizerBinder client;

    private final RecognizerBinder.BinderStub binder = new RecognizerBinder.BinderStub() {
        @Override
        public void sendCommand(int type, Bundle params) {
            LogUtil.i(TAG, "command " + type);
            if (type == CMD_BIND && params != null) {
                client = RecognizerBinder.BinderStub.asInterface(params.getBinder("key_client_sender"));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        client = null;
        return super.onUnbind(intent);
    }
}
