package com.vivo.agent.model.carddata;

/**
 * A volume slider for one audio stream.
 */
public class JoviVolumeCardData extends BaseCardData {
    public static final int CARD_TYPE = 17;

    private int streamType = -1;
    private String nlgHead;
    private int value;
    private int maxVolume;
    private boolean supportDeltaStreamVolume;

    public JoviVolumeCardData() {
        super(CARD_TYPE);
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public String getNlgHead() {
        return nlgHead;
    }

    public void setNlgHead(String nlgHead) {
        this.nlgHead = nlgHead;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public boolean isSupportDeltaStreamVolume() {
        return supportDeltaStreamVolume;
    }

    public void setSupportDeltaStreamVolume(boolean supportDeltaStreamVolume) {
        this.supportDeltaStreamVolume = supportDeltaStreamVolume;
    }
}
