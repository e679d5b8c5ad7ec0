/*
 * Writes info and debug lines only when SensitiveLogConfig enables the given tag or sensitive test
 * mode is on; otherwise the message is dropped.
 */
package com.vivo.vcodeimpl.log;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.debug.SensitiveLogConfig;

public class DebugLog {

    public static void logInfo(String tag, String msg) {
        if(SensitiveLogConfig.getInstance().isEnabled(tag) || TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if(SensitiveLogConfig.getInstance().isEnabled(tag) || TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(tag, msg);
        }
    }
}
