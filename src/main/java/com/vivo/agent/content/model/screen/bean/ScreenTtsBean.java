package com.vivo.agent.content.model.screen.bean;

import java.util.List;

/**
 * One item of the screen reading list; readed is its read state (1 unread, 2/3 being read, 4 read, 5 paused).
 */
public class ScreenTtsBean implements Cloneable, Comparable<ScreenTtsBean> {
    /** How long, in hours, a list item is kept. */
    public static final int SCREEN_TTS_MAX_SAVE_TIME = 24;

    private boolean novel;
    private long time;
    private String listTitle;
    private String fromName;
    private String jumpLink;
    private int readed;
    private List<NovelArticleBean> novelArticleList;
    /** The text to read: plain page text (catch type 1) or TextBean JSON (catch type 2). */
    private String listContent;
    /** 1 whole page, 2 article text (TextBean JSON), 21 novel chapters. */
    private int catchType;
    /** JSON object of extra values (url, isNovelLoadError, reportFrom, add_type, curPkg). */
    private String otherData;
    private String author;
    private String startText;
    private String bookId;
    private String isContinues;
    private int readProgress;
    /** Hours a list item is kept, as the server's config last said. */
    private static int maxSaveTime = SCREEN_TTS_MAX_SAVE_TIME;

    /** Oldest first, by the time the item was added. */
    @Override
    public int compareTo(ScreenTtsBean other) {
        return Long.compare(time, other.time);
    }

    public static void setMaxSaveTime(int hours) {
        maxSaveTime = hours;
    }

    public String getListContent() {
        return listContent;
    }

    public void setListContent(String listContent) {
        this.listContent = listContent;
    }

    public int getCatchType() {
        return catchType;
    }

    public void setCatchType(int catchType) {
        this.catchType = catchType;
    }

    public String getOtherData() {
        return otherData;
    }

    public void setOtherData(String otherData) {
        this.otherData = otherData;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getStartText() {
        return startText;
    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getIsContinues() {
        return isContinues;
    }

    public void setIsContinues(String isContinues) {
        this.isContinues = isContinues;
    }

    public int getReadProgress() {
        return readProgress;
    }

    public void setReadProgress(int readProgress) {
        this.readProgress = readProgress;
    }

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
