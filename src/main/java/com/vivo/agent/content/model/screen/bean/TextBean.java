package com.vivo.agent.content.model.screen.bean;

import java.util.ArrayList;

/**
 * The text the content catcher found on a special (article) page, as JSON: its title, author,
 * source, the text pieces in reading order, their total length, and where the body lies on screen.
 */
public class TextBean {
    private String title;
    private String author;
    private String source;
    private int size;
    private ArrayList<TextContentBean> content;
    private TextBodyBean body;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getSource() {
        return source;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public ArrayList<TextContentBean> getContent() {
        return content;
    }

    public void setContent(ArrayList<TextContentBean> content) {
        this.content = content;
    }

    public TextBodyBean getBody() {
        return body;
    }
}
