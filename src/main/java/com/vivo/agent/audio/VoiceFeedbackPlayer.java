package com.vivo.agent.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.vivo.agent.base.util.LogUtils;

/**
 * Plays the short voice-feedback clips (raw resources) on a given stream at a given volume, one at
 * a time: a new clip stops the one playing. The listener hears the begin and the end (also on
 * error) of each clip.
 */
public class VoiceFeedbackPlayer {
    private static final String TAG = "VoiceFeedbackPlayer";
    private static volatile VoiceFeedbackPlayer instance;

    private final Context context;
    private MediaPlayer player;

    private VoiceFeedbackPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static VoiceFeedbackPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (VoiceFeedbackPlayer.class) {
                if (instance == null) {
                    instance = new VoiceFeedbackPlayer(context);
                }
            }
        }
        return instance;
    }

    public synchronized void play(int rawResId, PlayParams params, PlayListener listener) {
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try (AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawResId)) {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setLegacyStreamType(params.streamType).build());
            mediaPlayer.setVolume(params.volume, params.volume);
            mediaPlayer.setOnCompletionListener(mp -> finish(mp, listener));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                LogUtils.e(TAG, "play error " + what + "/" + extra);
                finish(mp, listener);
                return true;
            });
            mediaPlayer.prepare();
            player = mediaPlayer;
            mediaPlayer.start();
            if (listener != null) {
                listener.onBegin();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "play failed: " + e);
            mediaPlayer.release();
            if (listener != null) {
                listener.onEnd();
            }
        }
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
            player = null;
        }
    }

    private synchronized void finish(MediaPlayer mp, PlayListener listener) {
        if (player == mp) {
            player = null;
        }
        mp.release();
        if (listener != null) {
            listener.onEnd();
        }
    }

    public interface PlayListener {
        void onBegin();

        void onEnd();
    }

    /** Stream type and volume (0..1) of one clip. */
    public static class PlayParams {
        final int streamType;
        final float volume;

        private PlayParams(int streamType, float volume) {
            this.streamType = streamType;
            this.volume = volume;
        }

        public static class Builder {
            private int streamType = android.media.AudioManager.STREAM_MUSIC;
            private float volume = 1.0f;

            public Builder setStreamType(int streamType) {
                this.streamType = streamType;
                return this;
            }

            public Builder setVolume(float volume) {
                this.volume = volume;
                return this;
            }

            public PlayParams build() {
                return new PlayParams(streamType, volume);
            }
        }
    }
}
