package com.vivo.agent.model.bean.language;

/**
 * One pronunciation of a word: its phonetic spelling, accent (uk or usa) and the URL of its
 * spoken form.
 */
public class LanguageConfig {
    private String phonetic;
    private String accentType;
    private String ttsUrl;

    public LanguageConfig(String phonetic, String accentType, String ttsUrl) {
        this.phonetic = phonetic;
        this.accentType = accentType;
        this.ttsUrl = ttsUrl;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getAccentType() {
        return accentType;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public static class PhoneticAccent {
        public static String getUkType() {
            return "uk";
        }

        public static String getUsaType() {
            return "usa";
        }
    }
}
