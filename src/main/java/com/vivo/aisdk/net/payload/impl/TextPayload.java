package com.vivo.aisdk.net.payload.impl;

import com.vivo.aisdk.net.payload.VivoPayload;

/**
 * A recognized text: partial or final, from the online or the local engine.
 */
public class TextPayload extends VivoPayload {

    private String text;
    private boolean isLast;
    private boolean isLocal;

    public TextPayload(String text, boolean isLast, boolean isLocal) {
        this.text = text;
        this.isLast = isLast;
        this.isLocal = isLocal;
    }

    @Override
    public int getPayloadType() {
        return TYPE_TEXT;
    }

    public String getText() {
        return text;
    }

    public boolean isLast() {
        return isLast;
    }

    public boolean isLocal() {
        return isLocal;
    }

    @Override
    public String toString() {
        return "TextPayload{text=" + text + ", isLast=" + isLast + ", isLocal=" + isLocal + "}";
    }
}
