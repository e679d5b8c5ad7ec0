package com.vivo.agent.model.carddata;

/**
 * An encyclopedia answer of title and text, with an optional link to the full page.
 */
public class DuerTextCardData extends BaseCardData {
    public static final int CARD_TYPE = 50;

    private String title;
    private String content;
    private DuerLink link;

    public DuerTextCardData(String title, String content, DuerLink link) {
        this(CARD_TYPE, title, content, link);
    }

    protected DuerTextCardData(int cardType, String title, String content, DuerLink link) {
        super(cardType);
        this.title = title;
        this.content = content;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public DuerLink getLink() {
        return link;
    }
}
