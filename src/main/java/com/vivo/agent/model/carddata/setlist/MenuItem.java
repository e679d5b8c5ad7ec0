package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * A dish: picture, name and a short description.
 */
public class MenuItem extends SetListCardBase {
    public static final int ITEM_TYPE = 69;

    public MenuItem() {
        super(ITEM_TYPE);
    }

    public String getPicture() {
        return getPicUrl();
    }

    public void setPicture(String picture) {
        setPicUrl(picture);
    }
}
