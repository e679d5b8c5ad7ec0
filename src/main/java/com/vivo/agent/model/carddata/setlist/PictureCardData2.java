package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * A picture: its thumbnail (url), the full picture (rawUrl) and its size.
 */
public class PictureCardData2 extends SetListCardBase {
    public static final int ITEM_TYPE = 66;
    private String rawUrl;
    private String url;
    private int height;
    private int width;

    public PictureCardData2() {
        super(ITEM_TYPE);
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public void setRawUrl(String rawUrl) {
        this.rawUrl = rawUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getImageUrl() {
        return url;
    }

    public int getPicHeight() {
        return height;
    }

    public int getPicWidth() {
        return width;
    }
}
