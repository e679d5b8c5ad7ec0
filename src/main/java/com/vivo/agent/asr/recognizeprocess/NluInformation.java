package com.vivo.agent.asr.recognizeprocess;

/**
 * The understanding (NLU) result the server sent for a recognition, as its JSON text.
 */
public class NluInformation {

    private final String nluString;
    private final boolean isLast;

    public NluInformation(String nluString, boolean isLast) {
        this.nluString = nluString;
        this.isLast = isLast;
    }

    public String getNluString() {
        return nluString;
    }

    public boolean isLast() {
        return isLast;
    }
}
