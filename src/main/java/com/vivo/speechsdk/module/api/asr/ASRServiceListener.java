package com.vivo.speechsdk.module.api.asr;

import android.os.Bundle;

public interface ASRServiceListener {

    void onResult(ResultInfo resultInfo);

    void onEvent(int event, Bundle params);

    void onError(int code, String message);
}
