package com.vivo.agent.content.model.screen.bean;

/**
 * The screen-reading config the server gives for a page: whether the page is a whitelisted novel
 * site, whether it supports reading mode, and how long read articles are kept. netError marks a
 * config made up locally after the request failed.
 */
public class ScreenReadConfigBean {
    private boolean inWhiteList;
    private boolean readingMode;
    private int articleExpire;
    private transient boolean netError;

    public ScreenReadConfigBean() {
    }

    public ScreenReadConfigBean(boolean netError) {
        this.netError = netError;
    }

    public boolean isInWhiteList() {
        return inWhiteList;
    }

    public void setInWhiteList(boolean inWhiteList) {
        this.inWhiteList = inWhiteList;
    }

    public boolean isReadingMode() {
        return readingMode;
    }

    public void setReadingMode(boolean readingMode) {
        this.readingMode = readingMode;
    }

    public int getArticleExpire() {
        return articleExpire;
    }

    public void setArticleExpire(int articleExpire) {
        this.articleExpire = articleExpire;
    }

    public boolean isNetError() {
        return netError;
    }
}
