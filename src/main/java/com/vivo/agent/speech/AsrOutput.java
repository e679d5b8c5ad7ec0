package com.vivo.agent.speech;

/**
 * One recognition result handed to an AsrListener: the text, whether it is final, whether the
 * offline engine produced it, and its confidence (-1 when unknown).
 */
public class AsrOutput {

    private final String text;
    private final boolean isLast;
    private final boolean isOffline;
    private final int confidence;

    public AsrOutput(String text, boolean isLast, boolean isOffline, int confidence) {
        this.text = text;
        this.isLast = isLast;
        this.isOffline = isOffline;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public boolean isLast() {
        return isLast;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public int getConfidence() {
        return confidence;
    }

    @Override
    public String toString() {
        return "AsrOutput{text=" + text + ", isLast=" + isLast + ", isOffline=" + isOffline
                + ", confidence=" + confidence + "}";
    }
}
