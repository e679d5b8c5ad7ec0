package com.vivo.agent.model.carddata;

/**
 * The greeting shown when the float window opens, with a recommended command.
 */
public class InitFloatWindowCardData extends BaseCardData {
    public static final int CARD_TYPE = 63;

    private CharSequence textContent;
    private CharSequence textRecommend;

    public InitFloatWindowCardData(CharSequence textContent, CharSequence textRecommend) {
        super(CARD_TYPE);
        this.textContent = textContent;
        this.textRecommend = textRecommend;
    }

    public CharSequence getTextContent() {
        return textContent;
    }

    public CharSequence getTextRecommend() {
        return textRecommend;
    }
}
