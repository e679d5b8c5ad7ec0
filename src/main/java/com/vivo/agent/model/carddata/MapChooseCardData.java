package com.vivo.agent.model.carddata;

/**
 * A choice among map places: the float window keeps itself open while it is shown.
 */
public class MapChooseCardData extends BaseCardData {
    public static final int CARD_TYPE = 19;

    public MapChooseCardData() {
        super(CARD_TYPE);
    }
}
