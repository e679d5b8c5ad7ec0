// Stand-in for the local TTS engine that another app runs and the speech SDK reaches over IPC (not on this device):
// init reports it missing (11000, as for a module not found) and start not ready (40001, as the other services do);
// the other calls do nothing.
package com.vivo.speechsdk.module.ttsipc;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.tts.ITTSService;
import com.vivo.speechsdk.module.api.tts.TTSServiceListener;

public class TTSServiceImpl implements ITTSService {
    private static final String TAG = "Ipc_TTSServiceImpl";

    public TTSServiceImpl(Looper looper, Context context) {
    }

    @Override
    public int init(Bundle bundle) {
        LogUtil.w(TAG, "local tts engine not found");
        return 11000;
    }

    @Override
    public void connect() {
    }

    @Override
    public int start(Bundle bundle, TTSServiceListener listener) {
        return 40001;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isSpeaking() {
        return false;
    }

    @Override
    public void uploadText(String params, long timeout) {
    }

    @Override
    public String getSupportSpeakers() {
        return null;
    }
}
