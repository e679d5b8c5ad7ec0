package com.vivo.agent.content.model.screen.bean;

/**
 * One piece of text that screen reading speaks, with its start and end offsets in the whole text.
 */
public class TextContentBean {
    private String text;
    private int start;
    private int end;
    /** Top of the text on screen, in pixels. */
    private int top;

    public int getTop() {
        return top;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
