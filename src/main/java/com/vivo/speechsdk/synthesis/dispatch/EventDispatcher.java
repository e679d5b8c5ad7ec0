package com.vivo.speechsdk.synthesis.dispatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.tts.api.ISynthesizeProListener;

/**
 * Delivers synthesis callbacks to the current listener on the callback looper (or at once when
 * there is none). Callbacks while no listener is set are dropped.
 */
public class EventDispatcher {

    private final Handler handler;
    private volatile ISynthesizeProListener listener;

    public EventDispatcher(Looper looper) {
        handler = looper == null ? null : new Handler(looper);
    }

    public void setListener(ISynthesizeProListener listener) {
        this.listener = listener;
    }

    private void post(final Call call) {
        final ISynthesizeProListener l = listener;
        if (l == null) {
            return;
        }
        if (handler == null || Looper.myLooper() == handler.getLooper()) {
            call.run(l);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    call.run(l);
                }
            });
        }
    }

    private interface Call {
        void run(ISynthesizeProListener l);
    }

    public void onSpeakBegin(final int requestId) {
        post(l -> l.onSpeakBegin(requestId));
    }

    public void onBufferProgress(final int percent, final int beginPos, final int endPos,
                                 final byte[] audio, final int requestId) {
        post(l -> l.onBufferProgress(percent, beginPos, endPos, audio, requestId));
    }

    public void onSpeakPaused(final int requestId) {
        post(l -> l.onSpeakPaused(requestId));
    }

    public void onSpeakResumed(final int requestId) {
        post(l -> l.onSpeakResumed(requestId));
    }

    public void onPlayProgress(final int percent, final int beginPos, final int endPos,
                               final int requestId) {
        post(l -> l.onPlayProgress(percent, beginPos, endPos, requestId));
    }

    public void onPlayCompleted(final int requestId) {
        post(l -> l.onPlayCompleted(requestId));
    }

    public void onEvent(final int eventType, final Bundle bundle, final int requestId) {
        post(l -> l.onEvent(eventType, bundle, requestId));
    }

    public void onError(final SpeechError error, final int requestId) {
        post(l -> l.onError(error, requestId));
    }

    public void onEnd(final int requestId) {
        post(l -> l.onEnd(requestId));
    }
}
