package com.vivo.agent.model.carddata.setlist;

/**
 * A wall of dishes.
 */
public class MenuCardData extends BaseSetCardData {
    public static final int CARD_TYPE = 69;

    public MenuCardData() {
        super(CARD_TYPE);
    }
}
