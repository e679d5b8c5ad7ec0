package com.vivo.agent.asr.audio.impl.recorder;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Handler;

import com.vivo.agent.asr.audio.BaseExtAudioRecorder;
import com.vivo.agent.asr.audio.ExtAudioRecorderListener;

import java.util.Set;

/**
 * Records what other apps play (media, games, and voice calls when allowed), through the media
 * projection, for the live captions. The apps of the given uids (VoIP calls) are left out.
 */
public class CaptionRecorder extends BaseExtAudioRecorder {

    public static final int TYPE_CAPTION = 3;

    private final boolean supportVoip;
    private final int[] excludeUids;
    private MediaProjection mediaProjection;

    public CaptionRecorder(Context context, int sampleRate, int channelConfig, int audioFormat,
                           boolean supportVoip, Set<Integer> excludeUids,
                           ExtAudioRecorderListener listener, Handler handler,
                           MediaProjection mediaProjection) {
        super(context, sampleRate, channelConfig, audioFormat, listener, handler);
        this.supportVoip = supportVoip;
        this.mediaProjection = mediaProjection;
        int[] uids = new int[excludeUids == null ? 0 : excludeUids.size()];
        int i = 0;
        if (excludeUids != null) {
            for (Integer uid : excludeUids) {
                uids[i++] = uid;
            }
        }
        this.excludeUids = uids;
    }

    public int[] getExcludeUids() {
        return excludeUids;
    }

    @Override
    protected int getType() {
        return TYPE_CAPTION;
    }

    @Override
    protected AudioRecord createAudioRecord(int bufferSize) {
        if (mediaProjection == null) {
            return null;
        }
        AudioPlaybackCaptureConfiguration.Builder config =
                new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
        if (supportVoip) {
            config.addMatchingUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION);
        }
        for (int uid : excludeUids) {
            config.excludeUid(uid);
        }
        return new AudioRecord.Builder()
                .setAudioFormat(new AudioFormat.Builder().setEncoding(audioFormat)
                        .setSampleRate(sampleRate).setChannelMask(channelConfig).build())
                .setBufferSizeInBytes(bufferSize)
                .setAudioPlaybackCaptureConfig(config.build())
                .build();
    }

    /** Ends the media projection. */
    public void releaseSource() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
