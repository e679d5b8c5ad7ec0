package org.brivirel.card.sdk.utils;

/**
 * Where the card engine lives: the quick-app platform app, and its CardService class.
 */
public final class CardConfig {
    private static final String PLATFORM = "com.vivo.hybrid";
    static final String CARD_SERVICE_CLASS = "org.brivirel.card.impl.CardServiceImpl";

    private CardConfig() {
    }

    public static String getPlatform() {
        return PLATFORM;
    }
}
