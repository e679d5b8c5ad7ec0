package com.vivo.agent.base.model.bean.teachingsquare;

/** A combination command step that is an official command. */
public class CombinationCommandItemOfficialCommand extends BaseCombinationCommandItem {

    public CombinationCommandItemOfficialCommand(String content) {
        super(content);
    }
}
