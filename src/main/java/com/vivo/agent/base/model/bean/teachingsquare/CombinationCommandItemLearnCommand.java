package com.vivo.agent.base.model.bean.teachingsquare;

/** A combination command step that is a learned (taught) command. */
public class CombinationCommandItemLearnCommand extends BaseCombinationCommandItem {

    public CombinationCommandItemLearnCommand(String content) {
        super(content);
    }
}
