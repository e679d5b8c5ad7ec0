package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * A food item of a health food wall: picture, name, what it is good for (the subtitle), a short
 * description and the food (keyword) the wall is about.
 */
public class SetCardDataBase extends SetListCardBase {
    private String subtitle;
    private String keyword;

    public SetCardDataBase(int type, String picture, String title, String subtitle, String brief, String keyword) {
        super(type);
        setPicUrl(picture);
        setTitle(title);
        setBrief(brief);
        this.subtitle = subtitle;
        this.keyword = keyword;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBenefit() {
        return subtitle;
    }

    public String getKeyword() {
        return keyword;
    }
}
