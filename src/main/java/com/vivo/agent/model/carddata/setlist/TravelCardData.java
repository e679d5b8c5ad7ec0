package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * A travel guide: picture, title, place and its author.
 */
public class TravelCardData extends SetListCardBase {
    public static final int ITEM_TYPE = 70;
    private String place;
    private String authorText;
    private String authorIcon;

    public TravelCardData() {
        super(ITEM_TYPE);
    }

    public String getPicture() {
        return getPicUrl();
    }

    public void setPicture(String picture) {
        setPicUrl(picture);
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getAuthorText() {
        return authorText;
    }

    public void setAuthorText(String authorText) {
        this.authorText = authorText;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }

    public String getImageUrl() {
        return getPicUrl();
    }

    public String getTravelTitle() {
        return getTitle();
    }

    public String getLocation() {
        return place;
    }

    public String getUserName() {
        return authorText;
    }

    public String getUserAvatarUrl() {
        return authorIcon;
    }
}
