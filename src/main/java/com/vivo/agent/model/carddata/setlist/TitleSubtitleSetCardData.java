package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * A character: picture, name and role.
 */
public class TitleSubtitleSetCardData extends SetListCardBase {
    public static final int ITEM_TYPE = 72;
    private String subtitle;

    public TitleSubtitleSetCardData() {
        super(ITEM_TYPE);
    }

    public String getPicture() {
        return getPicUrl();
    }

    public void setPicture(String picture) {
        setPicUrl(picture);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
