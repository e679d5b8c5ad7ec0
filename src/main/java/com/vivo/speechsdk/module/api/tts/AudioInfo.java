package com.vivo.speechsdk.module.api.tts;

/**
 * One audio frame of a synthesis with its progress: mStatus 1 while synthesizing, 2 on the last
 * frame; positions index the text.
 */
public class AudioInfo {
    public byte[] mFrame;
    public int mFrameLength;
    public int mTotalFrameLength;
    public int mTotalTextLength;
    public int mStatus;
    public int mProgress;
    public int mBeginPos;
    public int mEndPos;
    public int mEncodeType;
    public int mIsPreSynthesized;

    public void recycle() {
        mFrame = null;
        mFrameLength = 0;
        mTotalFrameLength = 0;
        mTotalTextLength = 0;
        mStatus = 0;
        mProgress = 0;
        mBeginPos = 0;
        mEndPos = 0;
        mEncodeType = 0;
        mIsPreSynthesized = 0;
    }
}
