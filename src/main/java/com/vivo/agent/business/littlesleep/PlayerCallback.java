/*
 * Callbacks for a media-session player's readiness and release, plus its repeat mode, metadata,
 * controller, playback state and custom session events, using support-library compat types.
 */
package com.vivo.agent.business.littlesleep;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public interface PlayerCallback {
    void onPlayerReady();
    void onRepeatModeChanged(int repeatMode);
    void onMetadataChanged(MediaMetadataCompat mediaMetadata);
    void onControllerChanged(MediaControllerCompat mediaController);
    void onPlaybackStateChanged(PlaybackStateCompat playbackState);
    void onSessionEvent(String event, Bundle extras);
    void onPlayerReleased();
}
