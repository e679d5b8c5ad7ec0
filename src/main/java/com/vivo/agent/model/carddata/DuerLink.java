package com.vivo.agent.model.carddata;

/**
 * The "more" link of an encyclopedia answer.
 */
public class DuerLink {
    private String url;
    private String anchorText;

    public DuerLink(String url, String anchorText) {
        this.url = url;
        this.anchorText = anchorText;
    }

    public String getUrl() {
        return url;
    }

    public String getAnchorText() {
        return anchorText;
    }
}
