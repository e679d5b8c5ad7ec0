package com.vivo.agent.content.model.screen.bean;

import java.util.List;

/**
 * The articles (novel chapters) the screen-reading server returned for a page.
 */
public class ArticleBean<T> {
    private List<SortHashBean> sorthash;
    private List<T> articles;
    /** The server's id of the request, passed back when the next chapters are asked for. */
    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public List<T> getArticles() {
        return articles;
    }

    public void setArticles(List<T> articles) {
        this.articles = articles;
    }

    public List<SortHashBean> getSorthash() {
        return sorthash;
    }

    public void setSorthash(List<SortHashBean> sorthash) {
        this.sorthash = sorthash;
    }
}
