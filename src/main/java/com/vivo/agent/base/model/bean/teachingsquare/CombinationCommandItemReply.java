package com.vivo.agent.base.model.bean.teachingsquare;

/** A combination command step that is a reply the assistant speaks. */
public class CombinationCommandItemReply extends BaseCombinationCommandItem {

    public CombinationCommandItemReply(String content) {
        super(content);
    }
}
