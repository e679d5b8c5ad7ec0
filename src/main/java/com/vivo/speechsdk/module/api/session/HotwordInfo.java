package com.vivo.speechsdk.module.api.session;

/**
 * The outcome of a hotword upload.
 */
public class HotwordInfo {
    public int mError;
    public String mMessage;
}
