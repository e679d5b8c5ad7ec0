package com.vivo.agent.base.model.bean;

/** One step of a command task: the command text sent in turn. */
public class CommandStepBean extends QuickCommandBean.StepBean {
    public CommandStepBean(String content) {
        setContent(content);
    }
}
