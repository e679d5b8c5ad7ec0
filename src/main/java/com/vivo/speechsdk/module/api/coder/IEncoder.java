package com.vivo.speechsdk.module.api.coder;

import android.os.Bundle;

public interface IEncoder {

    int init(Bundle params);

    byte[] encode(byte[] data, int length);

    void release();
}
