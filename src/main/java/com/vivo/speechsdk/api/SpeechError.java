package com.vivo.speechsdk.api;

/**
 * An error code of the SDK with its description.
 */
public class SpeechError {

    private final int code;
    private final String description;

    public SpeechError(int code) {
        this(code, null);
    }

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return description;
    }

    @Override
    public String toString() {
        return "SpeechError{code=" + code + ", description=" + description + "}";
    }
}
