/*
 * Abstract set of hooks that relays a media session's transport commands, metadata, readiness with
 * its playback state and token, and teardown to a subclass; the constructor accepts a
 * VaMediaBrowserService but stores nothing from it.
 */
package com.vivo.agent.service.mediasession;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public abstract class MediaSessionBridge {
    public MediaSessionBridge(VaMediaBrowserService service) {
    }

    public abstract void onStop();

    public abstract void onSeekTo(long pos);

    public abstract void onMetadataUpdated(MediaMetadataCompat metadata);

    public abstract void onSessionReady(String description, PlaybackStateCompat state, MediaSessionCompat.Token token);

    public abstract void onRelease();
}
