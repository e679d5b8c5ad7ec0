package com.vivo.agent.business.joviplayground.bean;

/**
 * One line the playground shows or speaks: who says it and the text.
 */
public class DisplayContent {
    private String role;
    private String text;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
