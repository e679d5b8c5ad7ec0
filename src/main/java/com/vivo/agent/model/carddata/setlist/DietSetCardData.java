package com.vivo.agent.model.carddata.setlist;

/**
 * A food and who it suits.
 */
public class DietSetCardData extends SetCardDataBase {
    public static final int ITEM_TYPE = 78;

    public DietSetCardData(String picture, String title, String subtitle, String brief, String keyword) {
        super(ITEM_TYPE, picture, title, subtitle, brief, keyword);
    }
}
