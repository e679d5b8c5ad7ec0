package com.vivo.agent.audio;

/**
 * Callback of UrlAudioPlayer: start, completion and error of one playback.
 */
public interface PlaybackCallback {
    int STATE_STARTED = 2;

    void onPlaybackStart();

    void onPlaybackComplete(int result);

    void onPlaybackError(int result);

    /** The player reports its state as a number; STATE_STARTED is the start of playback. */
    default void onStateChanged(int state) {
        if (state == STATE_STARTED) {
            onPlaybackStart();
        }
    }
}
