package com.vivo.agent.receiver;

/**
 * Takes the media buttons (headset keys, the little-sleep notification's buttons) and hands each
 * MEDIA_BUTTON intent to the app's media browser service, whose session plays or pauses.
 */
public class MediaButtonReceiver extends androidx.media.session.MediaButtonReceiver {
}
