package com.vivo.speechsdk.module.api.asr;

public interface UpdateHotwordListener {

    void onSuccess();

    void onError(int code, String msg);
}
