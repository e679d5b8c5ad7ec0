package com.vivo.agent.asr.recognizeprocess;

/**
 * One recognized text, partial or final.
 */
public class AsrInformation {

    private final String text;
    private final boolean isLast;

    public AsrInformation(String text, boolean isLast) {
        this.text = text;
        this.isLast = isLast;
    }

    public String getText() {
        return text;
    }

    public boolean isLast() {
        return isLast;
    }

    @Override
    public String toString() {
        return "AsrInformation{text=" + text + ", isLast=" + isLast + "}";
    }
}
