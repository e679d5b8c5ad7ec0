package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * An episode to pick, by its name.
 */
public class NameSetCardData extends SetListCardBase {
    public static final int ITEM_TYPE = 75;
    private String name;

    public NameSetCardData() {
        super(ITEM_TYPE);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
