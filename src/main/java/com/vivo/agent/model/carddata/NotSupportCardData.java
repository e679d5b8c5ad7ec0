package com.vivo.agent.model.carddata;

import android.content.Intent;

/**
 * Tells the user a request is not supported; the button opens jumpIntent.
 */
public class NotSupportCardData extends BaseCardData {
    public static final int CARD_TYPE = 3;

    private String textContent;
    private String btnText;
    private Intent jumpIntent;

    public NotSupportCardData(String textContent, String btnText, Intent jumpIntent) {
        super(CARD_TYPE);
        this.textContent = textContent;
        this.btnText = btnText;
        this.jumpIntent = jumpIntent;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getBtnText() {
        return btnText;
    }

    public Intent getJumpIntent() {
        return jumpIntent;
    }
}
