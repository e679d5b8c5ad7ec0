package com.vivo.agent.model.bean;

/**
 * The service part of a question-answer card: an intro ("*" stands for the highlighted word) and
 * one or two buttons with their actions.
 */
public class ServiceCard {
    private String intro;
    private String highLight;
    private String buttonLeft;
    private String actionLeft;
    private String buttonRight;
    private String actionRight;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getHighLight() {
        return highLight;
    }

    public void setHighLight(String highLight) {
        this.highLight = highLight;
    }

    public String getButtonLeft() {
        return buttonLeft;
    }

    public void setButtonLeft(String buttonLeft) {
        this.buttonLeft = buttonLeft;
    }

    public String getActionLeft() {
        return actionLeft;
    }

    public void setActionLeft(String actionLeft) {
        this.actionLeft = actionLeft;
    }

    public String getButtonRight() {
        return buttonRight;
    }

    public void setButtonRight(String buttonRight) {
        this.buttonRight = buttonRight;
    }

    public String getActionRight() {
        return actionRight;
    }

    public void setActionRight(String actionRight) {
        this.actionRight = actionRight;
    }
}
