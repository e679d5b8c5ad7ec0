package com.vivo.agent.model.carddata;

/**
 * An operations banner: image, text, button and where a tap goes (forwardType picks app, H5
 * page or command).
 */
public class BannerCardData extends BaseCardData {
    public static final int CARD_TYPE = 16;

    private String imageUrl;
    private String textString;
    private String buttonString;
    private int forwardType;
    private String forwardUrl;

    public BannerCardData(String imageUrl, String textString, String buttonString, int forwardType, String forwardUrl) {
        super(CARD_TYPE);
        this.imageUrl = imageUrl;
        this.textString = textString;
        this.buttonString = buttonString;
        this.forwardType = forwardType;
        this.forwardUrl = forwardUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTextString() {
        return textString;
    }

    public String getButtonString() {
        return buttonString;
    }

    public int getForwardType() {
        return forwardType;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }
}
