package com.vivo.agent.base.sdk;

/**
 * Keeps the id of the car screen the assistant currently shows on (set by the display manager
 * when a car display comes or goes; -1 when there is none). While a car screen is in use, speech
 * plays on the music stream, which is what isFeatureSupported answers.
 */
public class SdkVersionCheck {
    private static volatile int sCachedVersion = -1;

    public static void setCachedVersion(int displayId) {
        sCachedVersion = displayId;
    }

    public static int getCachedVersion() {
        return sCachedVersion;
    }

    public static boolean isFeatureSupported() {
        return sCachedVersion != -1;
    }
}
