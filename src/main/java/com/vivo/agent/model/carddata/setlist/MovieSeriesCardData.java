package com.vivo.agent.model.carddata.setlist;

/**
 * A wall of episode plots.
 */
public class MovieSeriesCardData extends BaseSetCardData {
    public static final int CARD_TYPE = 76;

    public MovieSeriesCardData() {
        super(CARD_TYPE);
    }
}
