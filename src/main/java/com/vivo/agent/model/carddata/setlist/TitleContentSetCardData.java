package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.view.card.setlist.SetListCardBase;

/**
 * An episode's title and plot.
 */
public class TitleContentSetCardData extends SetListCardBase {
    public static final int ITEM_TYPE = 76;
    private String content;

    public TitleContentSetCardData() {
        super(ITEM_TYPE);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
