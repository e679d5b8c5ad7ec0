package com.vivo.agent.model.carddata.setlist;

/**
 * A wall of scenic spots.
 */
public class SpotCardData extends BaseSetCardData {
    public static final int CARD_TYPE = 68;

    public SpotCardData() {
        super(CARD_TYPE);
    }
}
