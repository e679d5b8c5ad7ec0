package com.vivo.agent.model.carddata;

/**
 * Which bin a kind of rubbish goes in.
 */
public class RubbishClassificationCardData extends BaseCardData {
    public static final int CARD_TYPE = 54;

    private String title;
    private String detailText;
    private String imageUrl;
    private String source;

    public RubbishClassificationCardData(String title, String detailText, String imageUrl, String source) {
        super(CARD_TYPE);
        this.title = title;
        this.detailText = detailText;
        this.imageUrl = imageUrl;
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSource() {
        return source;
    }
}
