package com.vivo.agent.asr.recognizeprocess;

/**
 * One recognized text, partial or final.
 */
public class AsrInformation {

    private final String text;
    private final boolean isLast;
    private final String src;
    private final int textType;

    public AsrInformation(String text, boolean isLast) {
        this(text, isLast, null, 1);
    }

    /**
     * src is the source-language text of a translated (bilingual) result; textType 0 marks a
     * finished sentence of a continuous recognition.
     */
    public AsrInformation(String text, boolean isLast, String src, int textType) {
        this.text = text;
        this.isLast = isLast;
        this.src = src;
        this.textType = textType;
    }

    public String getSrc() {
        return src;
    }

    public int getTextType() {
        return textType;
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
