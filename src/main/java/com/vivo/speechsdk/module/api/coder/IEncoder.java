package com.vivo.speechsdk.module.api.coder;

import android.os.Bundle;

public interface IEncoder {

    int init(Bundle params);

    byte[] encode(byte[] data, int length);

    void release();

    /** Streaming encode; flag is 0 for the first chunk of a stream. */
    byte[] encode(byte[] data, int length, int flag);
}
