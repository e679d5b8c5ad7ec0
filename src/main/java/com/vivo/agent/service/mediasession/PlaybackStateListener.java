package com.vivo.agent.service.mediasession;

import android.support.v4.media.session.PlaybackStateCompat;

public abstract class PlaybackStateListener {
  abstract void onNextTrack();
  abstract void onPlaybackStateChanged(PlaybackStateCompat state);

  /** A newly built playback state for the session: passed on as a state change. */
  void onSessionReady(PlaybackStateCompat state) {
    onPlaybackStateChanged(state);
  }
}
