package com.vivo.agent.executor.screen;

import java.util.Map;

/**
 * Reads the cards of the minus-one screen (card activities) and news for ScreenManager. No card or
 * news content source answers here, so a catch ends empty and news is refused.
 */
public class NovelCatcher {
    private static final String CARD_PKG = "com.vivo.hiboard";

    private ScreenCallback mCallback;

    public NovelCatcher(ScreenCallback callback) {
        mCallback = callback;
    }

    /** Starts reading news for the intent; false when no news can be read. */
    public boolean readNews(String intent, Map<String, String> payload) {
        return false;
    }

    public void startCatch(boolean isFirst) {
        if (mCallback != null) {
            mCallback.onContentChanged(true, false, CARD_PKG, false);
        }
    }

    public void release() {
        mCallback = null;
    }
}
