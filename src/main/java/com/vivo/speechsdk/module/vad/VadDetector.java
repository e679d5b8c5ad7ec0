package com.vivo.speechsdk.module.vad;

/**
 * Voice activity detection by frame energy: a frame whose RMS is above the threshold is speech.
 * (The vendor's native detector, with denoising, is not part of this build.) In meeting mode it
 * also reports the time speech began and ended, in ms of audio.
 */
public class VadDetector {

    private static final double SPEECH_RMS = 500.0;
    private static final int SAMPLE_RATE = 16000;

    private long samples;
    private boolean inSpeech;

    public boolean init(String modeName, boolean denoise, int vadMode, boolean contextFlag) {
        clear();
        return true;
    }

    public int getVadInnerDelay() {
        return 0;
    }

    public String getVersion() {
        return "energy-1.0";
    }

    /** The raw frame is passed on as it is. */
    public boolean isVadDataOutput() {
        return false;
    }

    public void check(short[] frame, VadAudio result) {
        double sum = 0;
        for (short s : frame) {
            sum += (double) s * s;
        }
        double rms = frame.length == 0 ? 0 : Math.sqrt(sum / frame.length);
        boolean speech = rms >= SPEECH_RMS;
        int nowMs = (int) (samples * 1000 / SAMPLE_RATE);
        if (speech && !inSpeech) {
            result.setBeginMs(nowMs);
        } else if (!speech && inSpeech) {
            result.setEndMs(nowMs);
        }
        inSpeech = speech;
        samples += frame.length;
        result.setVadFlag(speech ? 1 : 0);
        result.setSilence(speech ? 0 : 1);
        result.setVadData(frame);
    }

    public void clear() {
        samples = 0;
        inSpeech = false;
    }
}
