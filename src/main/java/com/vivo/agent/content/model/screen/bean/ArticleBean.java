package com.vivo.agent.content.model.screen.bean;

import java.util.List;

/**
 * The articles (novel chapters) the screen-reading server returned for a page.
 */
public class ArticleBean<T> {
    private List<T> articles;

    public List<T> getArticles() {
        return articles;
    }

    public void setArticles(List<T> articles) {
        this.articles = articles;
    }
}
