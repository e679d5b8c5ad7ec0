package com.vivo.agent.asr.audio.impl.recorder;

import android.content.Context;
import android.os.Handler;

import com.vivo.agent.asr.audio.BaseExtAudioRecorder;
import com.vivo.agent.asr.audio.ExtAudioRecorderListener;

/**
 * The recorder of full-duplex dialogue: the microphone in stereo, so the recognizer can cancel the
 * assistant's own voice.
 */
public class DuplexRecorder extends BaseExtAudioRecorder {

    public static final int TYPE_DUPLEX = 1;

    public DuplexRecorder(Context context, int sampleRate, int channelConfig, int audioFormat,
                          ExtAudioRecorderListener listener, Handler handler) {
        super(context, sampleRate, channelConfig, audioFormat, listener, handler);
    }

    @Override
    protected int getType() {
        return TYPE_DUPLEX;
    }
}
