package com.vivo.speechsdk.module.vad;

/**
 * Result of one VadDetector check, reused for every frame: the speech flag (1 speech, 0 silence,
 * -1 none), the audio to pass on, and the meeting-mode times.
 */
public class VadAudio {

    private int vadFlag = -1;
    private short[] vadData;
    private int silence;
    private int beginMs = -1;
    private int endMs = -1;
    private int fake2ChannelFlag;

    public int getVadFlag() {
        return vadFlag;
    }

    void setVadFlag(int vadFlag) {
        this.vadFlag = vadFlag;
    }

    public short[] getVadData() {
        return vadData;
    }

    void setVadData(short[] vadData) {
        this.vadData = vadData;
    }

    public int getSilence() {
        return silence;
    }

    void setSilence(int silence) {
        this.silence = silence;
    }

    public int getBeginMs() {
        return beginMs;
    }

    void setBeginMs(int beginMs) {
        this.beginMs = beginMs;
    }

    public int getEndMs() {
        return endMs;
    }

    void setEndMs(int endMs) {
        this.endMs = endMs;
    }

    public int getFake2ChannelFlag() {
        return fake2ChannelFlag;
    }

    public void clear() {
        vadFlag = -1;
        vadData = null;
        silence = 0;
        beginMs = -1;
        endMs = -1;
        fake2ChannelFlag = 0;
    }
}
