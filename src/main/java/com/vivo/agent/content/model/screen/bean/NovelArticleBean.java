package com.vivo.agent.content.model.screen.bean;

/**
 * One chapter of a novel that screen reading speaks; readed is its read state as in ScreenTtsBean,
 * chapter its title, mark 1 when the user marked it.
 */
public class NovelArticleBean {
    private int readed;
    private String chapter;
    private int mark;

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }
}
