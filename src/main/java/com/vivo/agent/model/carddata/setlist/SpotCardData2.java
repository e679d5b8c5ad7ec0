package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * A scenic spot: picture, name and a short description.
 */
public class SpotCardData2 extends SetListCardBase {
    public static final int ITEM_TYPE = 68;

    public SpotCardData2() {
        super(ITEM_TYPE);
    }

    public String getPicture() {
        return getPicUrl();
    }

    public void setPicture(String picture) {
        setPicUrl(picture);
    }

    public String getImageUrl() {
        return getPicUrl();
    }

    public String getSpotTitle() {
        return getTitle();
    }

    public String getSpotBrief() {
        return getBrief();
    }
}
