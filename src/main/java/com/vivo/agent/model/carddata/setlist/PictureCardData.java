package com.vivo.agent.model.carddata.setlist;

/**
 * A wall of pictures.
 */
public class PictureCardData extends BaseSetCardData {
    public static final int CARD_TYPE = 66;

    public PictureCardData() {
        super(CARD_TYPE);
    }
}
