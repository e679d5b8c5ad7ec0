package com.vivo.agent.model.carddata.setlist;

/**
 * A health food wall of who a food suits.
 */
public class HealthFoodCrowdSet extends HealthFoodSetBase {
    public static final int CARD_TYPE = 78;

    public HealthFoodCrowdSet(String keyword, String imageUrl) {
        super(CARD_TYPE, keyword, imageUrl);
    }
}
