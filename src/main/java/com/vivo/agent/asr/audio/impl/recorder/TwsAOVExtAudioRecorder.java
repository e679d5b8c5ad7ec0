package com.vivo.agent.asr.audio.impl.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.vivo.agent.asr.audio.BaseExtAudioRecorder;
import com.vivo.agent.asr.audio.ExtAudioRecorderListener;

/**
 * The recorder for a wake-up from wireless earbuds: the headset microphone over the voice
 * communication source.
 */
public class TwsAOVExtAudioRecorder extends BaseExtAudioRecorder {

    public static final int TYPE_TWS = 2;

    public TwsAOVExtAudioRecorder(Context context, int sampleRate, int channelConfig,
                                  int audioFormat, ExtAudioRecorderListener listener,
                                  Handler handler) {
        super(context, sampleRate, channelConfig, audioFormat, listener, handler);
        setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
    }

    @Override
    protected int getType() {
        return TYPE_TWS;
    }
}
