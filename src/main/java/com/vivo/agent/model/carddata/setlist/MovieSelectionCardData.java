package com.vivo.agent.model.carddata.setlist;

/**
 * A wall of episodes to pick from.
 */
public class MovieSelectionCardData extends BaseSetCardData {
    public static final int CARD_TYPE = 74;

    public MovieSelectionCardData() {
        super(CARD_TYPE);
    }
}
