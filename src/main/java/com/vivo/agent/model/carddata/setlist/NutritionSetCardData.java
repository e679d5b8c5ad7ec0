package com.vivo.agent.model.carddata.setlist;

/**
 * A food and what it is good for.
 */
public class NutritionSetCardData extends SetCardDataBase {
    public static final int ITEM_TYPE = 77;

    public NutritionSetCardData(String picture, String title, String subtitle, String brief, String keyword) {
        super(ITEM_TYPE, picture, title, subtitle, brief, keyword);
    }
}
