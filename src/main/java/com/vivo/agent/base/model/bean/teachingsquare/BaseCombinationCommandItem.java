package com.vivo.agent.base.model.bean.teachingsquare;

/**
 * One step of a combination command in the teaching square: its text; the subclass tells the
 * step's kind (a reply, a learned command or an official command).
 */
public class BaseCombinationCommandItem {
    private String content;

    public BaseCombinationCommandItem(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
