package com.vivo.agent.content.model.screen.bean;

import java.util.List;

/**
 * One item of the screen reading list; readed is its read state (1 unread, 2/3 being read, 4 read, 5 paused).
 */
public class ScreenTtsBean implements Cloneable {
    /** How long, in hours, a list item is kept. */
    public static final int SCREEN_TTS_MAX_SAVE_TIME = 24;

    private boolean novel;
    private long time;
    private String listTitle;
    private String fromName;
    private String jumpLink;
    private int readed;
    private List<NovelArticleBean> novelArticleList;

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public List<NovelArticleBean> getNovelArticleList() {
        return novelArticleList;
    }

    public void setNovelArticleList(List<NovelArticleBean> novelArticleList) {
        this.novelArticleList = novelArticleList;
    }

    @Override
    public ScreenTtsBean clone() throws CloneNotSupportedException {
        return (ScreenTtsBean) super.clone();
    }

    public boolean isNovel() {
        return novel;
    }

    public void setNovel(boolean novel) {
        this.novel = novel;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getListTitle() {
        return listTitle;
    }

    public void setListTitle(String listTitle) {
        this.listTitle = listTitle;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getJumpLink() {
        return jumpLink;
    }

    public void setJumpLink(String jumpLink) {
        this.jumpLink = jumpLink;
    }

    /** Whether the novel has chapters listed. */
    public boolean hasNovelListContent() {
        return novelArticleList != null && !novelArticleList.isEmpty();
    }
}
