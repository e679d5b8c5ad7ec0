package com.vivo.agent.model.carddata.setlist;

/**
 * A wall of travel guides.
 */
public class TravelGuideCardData extends BaseSetCardData {
    public static final int CARD_TYPE = 70;

    public TravelGuideCardData() {
        super(CARD_TYPE);
    }
}
