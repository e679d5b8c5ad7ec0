package com.vivo.agent.content.model.screen.bean;

/**
 * A pending load of screen-read content, reported once it ends: how it was started (loadType),
 * whether the page is a novel, and how long the load took, in ms, counted from creation.
 */
public class ScreenReadLoadBean {
    private final String loadType;
    private final long startTime = System.currentTimeMillis();
    private boolean novel;

    public ScreenReadLoadBean(String loadType) {
        this.loadType = loadType;
    }

    public String getLoadType() {
        return loadType;
    }

    public boolean isNovel() {
        return novel;
    }

    public void setNovel(boolean novel) {
        this.novel = novel;
    }

    public String getDuration() {
        return String.valueOf(System.currentTimeMillis() - startTime);
    }
}
