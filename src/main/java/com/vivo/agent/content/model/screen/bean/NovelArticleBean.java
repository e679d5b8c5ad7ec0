package com.vivo.agent.content.model.screen.bean;

/**
 * One chapter of a novel that screen reading speaks; readed is its read state as in ScreenTtsBean,
 * chapter its title, mark 1 when the user marked it.
 */
public class NovelArticleBean {
    private long time;
    private String title;
    private String content;
    private String prevUrl;
    private String nextUrl;
    private int readed;
    private String chapter;
    private int mark;
    private String url;
    private String sortHash;
    private String bookId;
    /** Order of the chapter in the book. */
    private int sort;
    private int readProgress;
    /** Text of the page the reading should start at; its place in the chapter becomes readProgress. */
    private String matchContent;

    public String getMatchContent() {
        return matchContent;
    }

    public void setMatchContent(String matchContent) {
        this.matchContent = matchContent;
    }

    public String getBookId() {
        return bookId;
    }

    public int getSort() {
        return sort;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSortHash() {
        return sortHash;
    }

    public void setSortHash(String sortHash) {
        this.sortHash = sortHash;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrevUrl() {
        return prevUrl;
    }

    public void setPrevUrl(String prevUrl) {
        this.prevUrl = prevUrl;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }
}
