package com.vivo.agent.base.util;

/**
 * Wakeup status as the service updates it: when the last voice wakeup happened (-1 for none), and
 * a fresh read of the soft wakeup-enhance setting.
 */
public class WakeupStatusUtil extends VoiceWakeupUtil {
    private static volatile long wakeupTimestamp = -1L;

    public static void setWakeupTimestamp(long timestamp) {
        wakeupTimestamp = timestamp;
    }

    public static long getWakeupTimestamp() {
        return wakeupTimestamp;
    }

    /** A voice wakeup (or find-phone call) just happened. */
    public static void onWakeupByVoice() {
        wakeupTimestamp = System.currentTimeMillis();
    }

    public static boolean updateSoftWakeupEnhance(boolean refresh) {
        return isSoftWakeupEnhanceEnabled(refresh);
    }
}
