package com.vivo.agent.model.carddata.setlist;

/**
 * A wall of characters of a cartoon.
 */
public class CartoonPersonCardData extends BaseSetCardData {
    public static final int CARD_TYPE = 72;

    public CartoonPersonCardData() {
        super(CARD_TYPE);
    }
}
