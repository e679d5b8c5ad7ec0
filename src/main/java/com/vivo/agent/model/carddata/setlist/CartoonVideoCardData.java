package com.vivo.agent.model.carddata.setlist;

/**
 * A wall of videos of a cartoon.
 */
public class CartoonVideoCardData extends BaseSetCardData {
    public static final int CARD_TYPE = 73;

    public CartoonVideoCardData() {
        super(CARD_TYPE);
    }
}
