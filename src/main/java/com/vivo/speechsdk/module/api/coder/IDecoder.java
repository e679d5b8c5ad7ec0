package com.vivo.speechsdk.module.api.coder;

import android.os.Bundle;

public interface IDecoder {

    int init(Bundle params);

    byte[] decode(byte[] data, int length);

    void release();
}
