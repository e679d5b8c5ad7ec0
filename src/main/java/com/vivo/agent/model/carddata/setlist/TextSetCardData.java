package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * The heading row of a health food wall: the food's name.
 */
public class TextSetCardData extends SetListCardBase {
    public static final int ITEM_TYPE = 80;
    private String text;

    public TextSetCardData(String text) {
        super(ITEM_TYPE);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
