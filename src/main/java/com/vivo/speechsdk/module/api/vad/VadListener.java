package com.vivo.speechsdk.module.api.vad;

public interface VadListener {

    void onVadData(byte[] vadData, int flag);

    void onVadEvent(int eventCode, int info);

    void onError(int errorCode, String desc);
}
