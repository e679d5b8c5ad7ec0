package com.vivo.agent.service.mediasession;

/**
 * One audio of a media list (little sleep): its id, title and where it is played from.
 */
public class MediaItemBase {
    private String mediaId;
    private String title;
    private String url;
    // The kind of item: 1 a star story, other values white noise.
    private int type;

    public MediaItemBase() {
    }

    public MediaItemBase(String mediaId, String title, String url) {
        this.mediaId = mediaId;
        this.title = title;
        this.url = url;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
