package org.brivirel.card.sdk.utils;

import android.content.Context;

import org.brivirel.card.api.CardService;

/**
 * Loads the engine's CardService from the engine app's code, once, until clearsService.
 */
public final class CardServiceLoader {
    private static final String TAG = "CardServiceLoader";

    private static CardService service;

    private CardServiceLoader() {
    }

    public static synchronized CardService load(Context context) {
        if (service == null) {
            ClassLoader loader = CardUtils.getClassLoader(context);
            if (loader == null) {
                return null;
            }
            try {
                Class<?> clazz = loader.loadClass(CardConfig.CARD_SERVICE_CLASS);
                service = (CardService) clazz.getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                LogUtils.w(TAG, "load card service failed", e);
            }
        }
        return service;
    }

    public static synchronized void clearsService() {
        service = null;
    }
}
