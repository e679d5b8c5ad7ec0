package com.vivo.agent.model.carddata;

/**
 * An encyclopedia answer with a picture.
 */
public class DuerStandardCardData extends DuerTextCardData {
    public static final int CARD_TYPE = 51;

    private String imageSrc;

    public DuerStandardCardData(String title, String content, String imageSrc, DuerLink link) {
        super(CARD_TYPE, title, content, link);
        this.imageSrc = imageSrc;
    }

    public String getImageSrc() {
        return imageSrc;
    }
}
