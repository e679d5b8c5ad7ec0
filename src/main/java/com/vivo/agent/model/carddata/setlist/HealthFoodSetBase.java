package com.vivo.agent.model.carddata.setlist;

/**
 * A health food wall: the food (keyword) it is about, over a background picture.
 */
public class HealthFoodSetBase extends BaseSetCardData {
    private String keyword;
    private String imageUrl;

    public HealthFoodSetBase(int cardType, String keyword, String imageUrl) {
        super(cardType);
        this.keyword = keyword;
        this.imageUrl = imageUrl;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
