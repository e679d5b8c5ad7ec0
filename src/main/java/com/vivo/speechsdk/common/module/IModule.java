package com.vivo.speechsdk.common.module;

import com.vivo.speechsdk.worker.Factory;
import com.vivo.speechsdk.worker.SpeechContext;

/**
 * A module of the SDK, created by ModuleManager from its name. init returns 0 on success.
 */
public interface IModule {

    int init(SpeechContext context);

    String getVersion();

    void release();

    <T extends Factory> T getFactory();
}
