package com.vivo.speechsdk.module.api.coder;

import android.os.Bundle;

import com.vivo.speechsdk.worker.Factory;

public interface ICoderFactory extends Factory {

    IEncoder createEncoderService(Bundle params);

    IDecoder createDecoderService(Bundle params);
}
