package com.vivo.agent.base.intentparser.model;

import com.google.gson.annotations.SerializedName;

/**
 * What a display step says and shows: type 0 only shows (text and image in a chat card), other
 * types also speak (the audio, else the tts text, else the text); type 2 shows only the image.
 */
public class Nlg {
    private int type;
    private String text;
    private String img;
    private String audio;
    @SerializedName(value = "tts", alternate = {"tts_text"})
    private String tts;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImg() {
        return img;
    }

    public String getAudio() {
        return audio;
    }

    public String getTts() {
        return tts;
    }
}
