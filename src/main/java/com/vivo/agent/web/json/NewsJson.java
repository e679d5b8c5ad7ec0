package com.vivo.agent.web.json;

/**
 * One news item of a news card's "content" list.
 */
public class NewsJson {
    private String trackTitle;

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }
}
