package com.vivo.agent.base.model.bean;

import java.util.List;

/**
 * A quick command the recognizer matched: the user's own phrase (id) that runs a list of steps,
 * each step one command said in words, and the skill it belongs to.
 */
public class QuickCommandBean {
    private String id;
    private String skillId;
    private List<StepBean> stepBeanList;

    public String getId() {
        return id;
    }

    public String getSkillId() {
        return skillId;
    }

    public List<StepBean> getStepBeanList() {
        return stepBeanList;
    }

    /** One step: the command text run in turn. */
    public static class StepBean {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
