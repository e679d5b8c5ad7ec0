package com.vivo.agent.model.bean.language;

/**
 * The dictionary part of a translation: phonetic spellings and spoken forms.
 */
public class SceneConfig {
    private String phonetic;
    private String ukPhonetic;
    private String ukTtsUrl;
    private String usaPhonetic;
    private String usaTtsUrl;

    public SceneConfig(String phonetic, String ukPhonetic, String ukTtsUrl, String usaPhonetic, String usaTtsUrl) {
        this.phonetic = phonetic;
        this.ukPhonetic = ukPhonetic;
        this.ukTtsUrl = ukTtsUrl;
        this.usaPhonetic = usaPhonetic;
        this.usaTtsUrl = usaTtsUrl;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getUkPhonetic() {
        return ukPhonetic;
    }

    public String getUkTtsUrl() {
        return ukTtsUrl;
    }

    public String getUsaPhonetic() {
        return usaPhonetic;
    }

    public String getUsaTtsUrl() {
        return usaTtsUrl;
    }
}
