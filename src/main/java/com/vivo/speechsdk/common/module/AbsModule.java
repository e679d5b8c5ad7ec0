/*
 * Base IModule implementation that keeps the SpeechContext given to init and always reports
 * success with 0. Version and release do nothing.
 */
package com.vivo.speechsdk.common.module;

import com.vivo.speechsdk.worker.SpeechContext;

public abstract class AbsModule implements IModule {

    protected SpeechContext mSpeechContext;

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public int init(SpeechContext context) {
        mSpeechContext = context;
        return 0;
    }

    @Override
    public void release() {

    }
}
