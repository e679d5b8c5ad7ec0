package com.vivo.upgradelibrary.common.log;

/**
 * Short-named log calls used by the UI module; they write through UpgradeLogger.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void i(String tag, String msg) {
        UpgradeLogger.info(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        UpgradeLogger.error(tag, msg, throwable);
    }
}
