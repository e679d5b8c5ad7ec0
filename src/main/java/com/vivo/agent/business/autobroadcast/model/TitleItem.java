/*
 * Section header row in the receiver list, holding only its display text.
 */
package com.vivo.agent.business.autobroadcast.model;

public class TitleItem extends BaseItem {
    private String title;

    public TitleItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
