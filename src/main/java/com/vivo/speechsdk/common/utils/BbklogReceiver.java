package com.vivo.speechsdk.common.utils;

/**
 * Holds whether the system log switch ("bbklog") is on; the app's bbklog broadcast sets it.
 */
public class BbklogReceiver {

    private static final BbklogReceiver INSTANCE = new BbklogReceiver();
    private volatile boolean bbklogOn = false;

    public static BbklogReceiver getInstance() {
        return INSTANCE;
    }

    public boolean isBbklogOn() {
        return bbklogOn;
    }

    public void setBbklogOn(boolean on) {
        bbklogOn = on;
    }
}
