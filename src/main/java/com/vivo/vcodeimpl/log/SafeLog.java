/*
 * Logs through LogUtil, but outside sensitive test mode it blanks the message, so only the prefix
 * reaches the log. The shorter overloads forward a null prefix, which becomes "". A null tag or
 * message drops the call silently, as does a null throwable in the throwable overloads. Only the
 * debug variants also require LogCtrl.isLogEnabled().
 */
package com.vivo.vcodeimpl.log;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogCtrl;
import com.vivo.vcodecommon.logcat.LogUtil;

public final class SafeLog {

    private static final String TAG = RuleUtil.genTag(SafeLog.class);

    /**
     * Example: logInfo(tag, "id=", "123") writes "id=123" in sensitive test mode and just "id="
     * otherwise.
     */
    private static String filterSensitive(String logStr) {
        if (TestUtil.isLogSensitiveTestMode()) {
            return logStr;
        } else {
            return "";
        }
    }

    public static void logDebug(String tag, String msg) {
        logDebug(tag, null, msg);
    }

    public static void logDebug(String tag, String prefix, String msg) {
        if (tag == null || msg == null || !LogCtrl.isLogEnabled()) {
            return;
        }

        if(prefix == null) {
            prefix = "";
        }

        LogUtil.d(tag, prefix + filterSensitive(msg));
    }

    public static void logDebug(String tag, String msg, Throwable tr) {
        logDebug(tag, null, msg, tr);
    }

    public static void logDebug(String tag, String prefix, String msg, Throwable tr) {
        // A null throwable suppresses the whole line; it is not logged without a stack trace.
        if (tag == null || msg == null || tr == null || !LogCtrl.isLogEnabled()) {
            return;
        }

        if(prefix == null) {
            prefix = "";
        }

        LogUtil.d(tag, prefix + filterSensitive(msg), tr);
    }

    public static void logInfo(String tag, String msg) {
        logInfo(tag, null, msg);
    }

    public static void logInfo(String tag, String prefix, String msg) {
        // Unlike the debug variants, this one does not check LogCtrl here.
        if (tag == null || msg == null) {
            return;
        }

        if(prefix == null) {
            prefix = "";
        }

        LogUtil.i(tag, prefix + filterSensitive(msg));
    }

    public static void logInfo(String tag, String msg, Throwable tr) {
        logInfo(tag, null, msg, tr);
    }

    public static void logInfo(String tag, String prefix, String msg, Throwable tr) {
        if (tag == null || msg == null || tr == null) {
            return;
        }

        if(prefix == null) {
            prefix = "";
        }

        LogUtil.i(tag, prefix + filterSensitive(msg), tr);
    }
}
