package com.vivo.agent.content.model.screen.bean;

/**
 * A chapter's url and its sort hash, as sent to the screen-reading server to order chapters.
 */
public class SortHashBean {
    private String url;
    private String sortHash;

    public SortHashBean(String url, String sortHash) {
        this.url = url;
        this.sortHash = sortHash;
    }

    public String getUrl() {
        return url;
    }

    public String getSortHash() {
        return sortHash;
    }
}
