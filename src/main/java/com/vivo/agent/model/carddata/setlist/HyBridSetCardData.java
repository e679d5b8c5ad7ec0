package com.vivo.agent.model.carddata.setlist;

/**
 * A wall of quick-app items.
 */
public class HyBridSetCardData extends BaseSetCardData {
    public static final int CARD_TYPE = 71;

    public HyBridSetCardData() {
        super(CARD_TYPE);
    }
}
