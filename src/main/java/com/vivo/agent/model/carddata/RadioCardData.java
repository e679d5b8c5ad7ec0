package com.vivo.agent.model.carddata;

/**
 * A radio programme to play: its title, stream URL and the app that plays it.
 */
public class RadioCardData extends BaseCardData {
    public static final int CARD_TYPE = 86;

    private String title;
    private String url;
    private String packageName;

    public RadioCardData(String title, String url, String packageName) {
        super(CARD_TYPE);
        this.title = title;
        this.url = url;
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }
}
