package com.vivo.agent.content.model.screen.bean;

/**
 * One item of the screen reading list; readed is its read state (1 unread, 2/3 being read, 4 read, 5 paused).
 */
public class ScreenTtsBean implements Cloneable {
    private int readed;

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    @Override
    public ScreenTtsBean clone() throws CloneNotSupportedException {
        return (ScreenTtsBean) super.clone();
    }
}
