package com.vivo.agent.model.bean.language;

/**
 * An example sentence with its translation and the URL of its spoken form.
 */
public class LanguageText {
    private String sentence;
    private String translation;
    private String ttsUrl;

    public LanguageText(String sentence, String translation, String ttsUrl) {
        this.sentence = sentence;
        this.translation = translation;
        this.ttsUrl = ttsUrl;
    }

    public String getSentence() {
        return sentence;
    }

    public String getTranslation() {
        return translation;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }
}
