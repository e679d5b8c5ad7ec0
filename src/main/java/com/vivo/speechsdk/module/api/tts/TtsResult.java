package com.vivo.speechsdk.module.api.tts;

/**
 * A parsed TTS result packet.
 */
public class TtsResult {
    public int mStatus;
    public byte[] mAudio;
    public int mProgress;
    public int mBeginPos;
    public int mEndPos;
}
