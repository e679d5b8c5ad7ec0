package com.vivo.agent.content.model.screen.bean;

/**
 * One chapter of a novel that screen reading speaks; readed is its read state as in ScreenTtsBean.
 */
public class NovelArticleBean {
    private int readed;

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }
}
