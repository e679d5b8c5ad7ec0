package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * A city: picture, name and a short description.
 */
public class CityItem extends SetListCardBase {
    public static final int ITEM_TYPE = 67;

    public CityItem() {
        super(ITEM_TYPE);
    }

    public String getPicture() {
        return getPicUrl();
    }

    public void setPicture(String picture) {
        setPicUrl(picture);
    }
}
