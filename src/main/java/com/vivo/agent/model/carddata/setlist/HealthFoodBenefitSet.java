package com.vivo.agent.model.carddata.setlist;

/**
 * A health food wall of what a food is good for.
 */
public class HealthFoodBenefitSet extends HealthFoodSetBase {
    public static final int CARD_TYPE = 77;

    public HealthFoodBenefitSet(String keyword, String imageUrl) {
        super(CARD_TYPE, keyword, imageUrl);
    }
}
