package com.vivo.agent.model.carddata.setlist;

/**
 * A health food wall of dishes made with a food.
 */
public class HealthFoodMoreRecommendSet extends HealthFoodSetBase {
    public static final int CARD_TYPE = 79;

    public HealthFoodMoreRecommendSet(String keyword, String imageUrl) {
        super(CARD_TYPE, keyword, imageUrl);
    }
}
