package com.vivo.agent.event;

import android.net.Uri;

/**
 * A request to the speech engine to speak: a text, or an audio file (audioUri) to play instead.
 * type 0 speaks, 1 stops what is being spoken. emotion colours the voice; forceLocal uses the
 * offline voice even when online; speaker, when set, speaks this text in that voice instead of the chosen one.
 */
public class TtsRequestEvent {
    public static final int TYPE_SPEAK = 0;
    public static final int TYPE_STOP = 1;

    private final String text;
    private final Uri audioUri;
    private final int type;
    private String emotion;
    private boolean forceLocal;
    private String speaker;

    public TtsRequestEvent(String text) {
        this(text, TYPE_SPEAK);
    }

    public TtsRequestEvent(String text, int type) {
        this.text = text;
        this.audioUri = null;
        this.type = type;
    }

    public TtsRequestEvent(Uri audioUri) {
        this.text = null;
        this.audioUri = audioUri;
        this.type = TYPE_SPEAK;
    }

    public String getText() {
        return text;
    }

    public Uri getAudioUri() {
        return audioUri;
    }

    public int getType() {
        return type;
    }

    public String getEmotion() {
        return emotion;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public boolean isForceLocal() {
        return forceLocal;
    }

    public void setForceLocal(boolean forceLocal) {
        this.forceLocal = forceLocal;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    @Override
    public String toString() {
        return "TtsRequestEvent{type=" + type + ", text=" + text + ", audio=" + audioUri + ", forceLocal=" + forceLocal + "}";
    }
}
