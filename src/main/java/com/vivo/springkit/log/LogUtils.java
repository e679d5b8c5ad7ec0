package com.vivo.springkit.log;

/**
 * Debug log of the nested refresh layouts, written through SpringLog.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        SpringLog.debug(tag, msg);
    }
}
