package com.vivo.agent.model.carddata.setlist;

/**
 * A wall of episodes to pick from, as names.
 */
public class MovieSelectionTextCardData extends BaseSetCardData {
    public static final int CARD_TYPE = 75;

    public MovieSelectionTextCardData() {
        super(CARD_TYPE);
    }
}
