package com.vivo.speechsdk.module.api.asr;

import com.vivo.speechsdk.module.api.IParser;
import com.vivo.speechsdk.worker.ObjectFactory;

public interface IASRFactory extends ObjectFactory<Object> {

    IParser<String> getParser();

    String getVersion();
}
