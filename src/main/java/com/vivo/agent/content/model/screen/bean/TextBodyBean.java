package com.vivo.agent.content.model.screen.bean;

/**
 * Where the body of a caught article lay on screen: its top, and the scroll offsets at the catch.
 */
public class TextBodyBean {
    private int top;
    private int offsetX;
    private int offsetY;

    public int getTop() {
        return top;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
