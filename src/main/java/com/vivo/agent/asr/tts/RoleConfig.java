package com.vivo.agent.asr.tts;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * What to speak and how: text, speaker, emotion, audio stream, and the speaker of the local (IPC)
 * engine when the offline model is ready.
 */
public class RoleConfig {

    private final String text;
    private final String speaker;
    private final String emotion;
    private final String localIpcSpeaker;
    private final int streamType;
    private final boolean keyLocal;
    private final boolean requestFocus;
    private final boolean isScreenRead;

    private RoleConfig(Builder builder) {
        text = builder.text;
        speaker = builder.speaker;
        emotion = builder.emotion;
        localIpcSpeaker = builder.localIpcSpeaker;
        streamType = builder.streamType;
        keyLocal = builder.keyLocal;
        requestFocus = builder.requestFocus;
        isScreenRead = builder.isScreenRead;
    }

    public String getText() {
        return text;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getEmotion() {
        return emotion;
    }

    public String getLocalIpcSpeaker() {
        return localIpcSpeaker;
    }

    public int getStreamType() {
        return streamType;
    }

    public boolean isKeyLocal() {
        return keyLocal;
    }

    public boolean isRequestFocus() {
        return requestFocus;
    }

    public boolean isScreenRead() {
        return isScreenRead;
    }

    /** The speak parameters of the speech SDK. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("key_text", text);
        if (!TextUtils.isEmpty(speaker)) {
            bundle.putString("key_speaker", speaker);
        }
        if (!TextUtils.isEmpty(emotion)) {
            bundle.putString("key_emotion", emotion);
        }
        if (!TextUtils.isEmpty(localIpcSpeaker)) {
            bundle.putString("key_ipc_speaker", localIpcSpeaker);
        }
        bundle.putInt("key_stream_type", streamType);
        bundle.putBoolean("key_local", keyLocal);
        bundle.putBoolean("key_request_focus", requestFocus);
        bundle.putBoolean("key_is_play_sound", true);
        return bundle;
    }

    public static class Builder {
        private String text;
        private String speaker;
        private String emotion;
        private String localIpcSpeaker;
        private int streamType = 3;
        private boolean keyLocal;
        private boolean requestFocus;
        private boolean isScreenRead;

        public Builder withText(String text) {
            this.text = text;
            return this;
        }

        public Builder withSpeaker(String speaker) {
            this.speaker = speaker;
            return this;
        }

        public Builder withEmotion(String emotion) {
            this.emotion = emotion;
            return this;
        }

        public Builder withLocalIPCSpeaker(String speaker) {
            this.localIpcSpeaker = speaker;
            return this;
        }

        public Builder withStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder withKeyLocal(boolean keyLocal) {
            this.keyLocal = keyLocal;
            return this;
        }

        public Builder withRequestFocus(boolean requestFocus) {
            this.requestFocus = requestFocus;
            return this;
        }

        public Builder withIsScreenRead(boolean isScreenRead) {
            this.isScreenRead = isScreenRead;
            return this;
        }

        public RoleConfig build() {
            return new RoleConfig(this);
        }
    }
}
