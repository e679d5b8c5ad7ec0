package com.vivo.aisdk.net.payload;

/**
 * A result the assistant's server (or a local builder) hands to the app: a typed payload that
 * belongs to one dialogue session.
 */
public abstract class VivoPayload {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_POINT = 2;
    /** The executors parse payloads of this type (IntentExecutor). */
    public static final int TYPE_VERTICALS = 3;

    private String sessionId = "";
    private int msgId;
    private boolean silent;

    public abstract int getPayloadType();

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /** A silent payload is handled without showing the float window. */
    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
