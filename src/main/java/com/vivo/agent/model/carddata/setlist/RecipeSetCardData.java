package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * A video: picture, title and series, plus the texts the item shows.
 */
public class RecipeSetCardData extends SetListCardBase {
    public static final int ITEM_TYPE = 73;
    private String series;
    private String subtitle;
    private String source;

    public RecipeSetCardData() {
        super(ITEM_TYPE);
    }

    public String getPicture() {
        return getPicUrl();
    }

    public void setPicture(String picture) {
        setPicUrl(picture);
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
