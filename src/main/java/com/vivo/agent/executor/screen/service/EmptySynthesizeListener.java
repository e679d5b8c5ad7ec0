/*
 * Implements every callback of the speech SDK's synthesize listener with an empty body, so all
 * synthesis events delivered to an instance are discarded.
 */
package com.vivo.agent.executor.screen.service;

import android.os.Bundle;

import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.tts.api.ISynthesizeListener;

/**
 * Holds no state, so one instance can be passed for any synthesis whose callbacks need no
 * handling.
 */
public class EmptySynthesizeListener implements ISynthesizeListener {

    @Override
    public void onSpeakBegin() {

    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, byte[] audio) {

    }

    @Override
    public void onSpeakPaused() {

    }

    @Override
    public void onSpeakResumed() {

    }

    @Override
    public void onPlayProgress(int pos, int start, int end) {

    }

    @Override
    public void onPlayCompleted() {

    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

    @Override
    public void onError(SpeechError speechError) {

    }

    @Override
    public void onEnd() {

    }
}
