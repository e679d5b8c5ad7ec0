package com.vivo.speechsdk.module.api.session;

/**
 * Identifies one TTS request in the session manager.
 */
public class SessionInfo {
    public int mRequestId;
    public String mText;
}
