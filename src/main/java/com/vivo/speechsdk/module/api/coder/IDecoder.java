package com.vivo.speechsdk.module.api.coder;

import android.os.Bundle;

public interface IDecoder {

    int init(Bundle params);

    byte[] decode(byte[] data, int length);

    void release();

    /** Streaming decode; status tells the position of the chunk in the stream. */
    byte[] decode(byte[] data, int length, int status);
}
