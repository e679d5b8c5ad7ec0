package com.vivo.agent.base.model.bean;

/**
 * An official skill entry for the skill picker; an entry that only names a vertical (skill
 * category) heads that category's skills.
 */
public class SkillSlotBean {
    private String verticalName;

    public String getVerticalName() {
        return verticalName;
    }

    public void setVerticalName(String verticalName) {
        this.verticalName = verticalName;
    }
}
