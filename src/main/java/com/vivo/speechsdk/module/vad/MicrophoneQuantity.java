package com.vivo.speechsdk.module.vad;

/**
 * How many microphones record: 1 unless a real second channel was seen. A stereo stream found to
 * carry one channel twice ("fake stereo") brings it back to 1.
 */
public class MicrophoneQuantity {

    private static final MicrophoneQuantity INSTANCE = new MicrophoneQuantity();
    private volatile int quantity = 1;
    private volatile boolean microphoneDetect;

    public static MicrophoneQuantity getInstance() {
        return INSTANCE;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setMicrophoneDetect(boolean onlyCheckDualMic) {
        this.microphoneDetect = onlyCheckDualMic;
    }

    public void onFakeStereo() {
        quantity = 1;
    }
}
