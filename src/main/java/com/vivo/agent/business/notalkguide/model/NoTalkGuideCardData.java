package com.vivo.agent.business.notalkguide.model;

import com.vivo.agent.business.notalkguide.NoTalkGuideItem;
import com.vivo.agent.model.carddata.BaseCardData;

import java.util.ArrayList;
import java.util.List;

/**
 * The card shown when the user woke the assistant but said nothing: a list of things to say.
 */
public class NoTalkGuideCardData extends BaseCardData {
    public static final int CARD_TYPE = 210;

    private final List<NoTalkGuideItem> guideList = new ArrayList<>();

    public NoTalkGuideCardData() {
        super(CARD_TYPE);
    }

    public List<NoTalkGuideItem> getGuideList() {
        return guideList;
    }
}
