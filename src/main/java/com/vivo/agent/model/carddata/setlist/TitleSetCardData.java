package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * An episode to pick, by its title.
 */
public class TitleSetCardData extends SetListCardBase {
    public static final int ITEM_TYPE = 74;

    public TitleSetCardData() {
        super(ITEM_TYPE);
    }
}
