package com.vivo.agent.business.chatmode.model;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * One chat topic guide. State 0: not shown yet, 1: shown. The list is stored as the text of
 * List.toString(), so toString() gives the bean's JSON.
 */
public class ChatTopicGuideBean {
    private String topicContent;
    private int state;

    public ChatTopicGuideBean() {
    }

    public ChatTopicGuideBean(ChatTopicGuideBean other) {
        this.topicContent = other.topicContent;
        this.state = other.state;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatTopicGuideBean)) {
            return false;
        }
        return TextUtils.equals(topicContent, ((ChatTopicGuideBean) o).topicContent);
    }

    @Override
    public int hashCode() {
        return topicContent == null ? 0 : topicContent.hashCode();
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
