package com.vivo.vcodecommon.logcat;

/**
 * Switch for the SDK's log output, read from the system property "persist.vcode.log" (on by
 * default).
 */
public final class LogCtrl {
    private LogCtrl() {
    }

    public static boolean isLogEnabled() {
        return !"false".equals(com.vivo.vcodecommon.SystemUtil.getSystemProperties("persist.vcode.log", "true"));
    }
}
