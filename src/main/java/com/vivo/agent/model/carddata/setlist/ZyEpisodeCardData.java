package com.vivo.agent.model.carddata.setlist;

/**
 * A wall of variety show episodes.
 */
public class ZyEpisodeCardData extends BaseSetCardData {
    public static final int CARD_TYPE = 81;

    public ZyEpisodeCardData() {
        super(CARD_TYPE);
    }
}
