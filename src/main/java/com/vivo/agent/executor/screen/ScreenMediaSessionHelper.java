package com.vivo.agent.executor.screen;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.vivo.agent.app.AgentApplication;

/**
 * The media session of screen reading: media keys and system media controls reach the callback;
 * ScreenManager tells it the playback state, errors and the title read.
 */
public class ScreenMediaSessionHelper {
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

    private final MediaSessionCompat mSession;

    public ScreenMediaSessionHelper() {
        mSession = new MediaSessionCompat(AgentApplication.getContext(), "ScreenMediaSession");
    }

    public void setCallback(MediaSessionCompat.Callback callback) {
        mSession.setCallback(callback);
    }

    public void setPlaybackState(int state) {
        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(ACTIONS)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f).build());
    }

    public void setErrorState(int errCode, String errText) {
        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(ACTIONS)
                .setState(PlaybackStateCompat.STATE_ERROR, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .setErrorMessage(errCode, errText).build());
    }

    public void setActive(boolean active) {
        mSession.setActive(active);
    }

    public void setMetadata(String mediaId, String title) {
        mSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title).build());
    }

    public String getCallingPackage() {
        return mSession.getCurrentControllerInfo() != null
                ? mSession.getCurrentControllerInfo().getPackageName() : null;
    }

    public void release() {
        mSession.setActive(false);
        mSession.release();
    }
}
