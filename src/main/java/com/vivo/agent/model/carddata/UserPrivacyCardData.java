package com.vivo.agent.model.carddata;

/**
 * Asks the user to accept the privacy terms before the first use.
 */
public class UserPrivacyCardData extends BaseCardData {
    public static final int CARD_TYPE = 13;

    public UserPrivacyCardData() {
        super(CARD_TYPE);
    }
}
