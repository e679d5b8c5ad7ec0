package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * One episode of a variety show; its title is the SetListCardBase title.
 */
public class ZyEpisodeItem extends SetListCardBase {
    public static final int ITEM_TYPE = 81;

    public ZyEpisodeItem() {
        super(ITEM_TYPE);
    }
}
