package com.vivo.agent.model.carddata.setlist;

/**
 * A wall of cities.
 */
public class CityCardData extends BaseSetCardData {
    public static final int CARD_TYPE = 67;

    public CityCardData() {
        super(CARD_TYPE);
    }
}
