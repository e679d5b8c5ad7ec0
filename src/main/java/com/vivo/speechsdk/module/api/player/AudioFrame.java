package com.vivo.speechsdk.module.api.player;

/**
 * The text span and progress of the audio at one buffer position.
 */
public class AudioFrame {
    public int mPercent;
    public int mStartTextIndex;
    public int mEndTextIndex;
}
