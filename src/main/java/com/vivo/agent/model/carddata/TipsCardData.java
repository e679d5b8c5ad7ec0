package com.vivo.agent.model.carddata;

/**
 * One NLG tip line with an optional icon (-1: none).
 */
public class TipsCardData extends BaseCardData {
    public static final int CARD_TYPE = 2;

    private String nlgText;
    private int bgResource = -1;

    public TipsCardData(String nlgText) {
        super(CARD_TYPE);
        this.nlgText = nlgText;
    }

    public TipsCardData(String nlgText, int bgResource) {
        this(nlgText);
        this.bgResource = bgResource;
    }

    public String getNlgText() {
        return nlgText;
    }

    public int getBgResource() {
        return bgResource;
    }
}
