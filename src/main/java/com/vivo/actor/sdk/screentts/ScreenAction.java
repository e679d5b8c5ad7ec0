package com.vivo.actor.sdk.screentts;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen reading action for the actor: what to do ("action_catch_fail", ...) and the page's
 * title, author, the number of pages caught and their records.
 */
public class ScreenAction {
    private String action;
    private String title;
    private String author;
    private int catchCount;
    private List<String> recordList = new ArrayList<>();

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getCatchCount() {
        return catchCount;
    }

    public void setCatchCount(int catchCount) {
        this.catchCount = catchCount;
    }

    public List<String> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<String> recordList) {
        this.recordList = recordList == null ? new ArrayList<String>() : new ArrayList<>(recordList);
    }
}
