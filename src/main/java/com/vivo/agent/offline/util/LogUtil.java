/*
 * Wraps VLog with a "VAA-" tag prefix and holds flags and paths that are read once at class load.
 * Only logDebug is gated, by debugEnabled; error and warning messages are always written.
 */
package com.vivo.agent.offline.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;

import vivo.util.VLog;

public class LogUtil {
    /**
     * True when the log-control property is "yes" or the build type is "eng"; setDebugEnabled can
     * override it later.
     */
    public static boolean debugEnabled =
            "yes".equals(SystemPropertyReader.getProperty("persist.sys.log.ctrl", "no"))
                    || "eng".equals(Build.TYPE);
    /**
     * Only the exact value "1" makes this true; the default "unknow" and any other value give
     * false.
     */
    public static boolean rootDevice =
            "1".equals(SystemPropertyReader.getProperty("persist.sys.is_root", "unknow"));

    public static final String asrDir =
            Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "ASR";
    public static final String pcmDir = asrDir + File.separator + "pcm" + File.separator;

    public static void setDebugEnabled(boolean debugEnabled) {
        LogUtil.debugEnabled = debugEnabled;
    }

    public static final void logError(String tag, String msg) {
        VLog.e("VAA-" + tag, msg);
    }

    public static final void logDebug(String tag, String msg) {
        if (debugEnabled) {
            VLog.d("VAA-" + tag, msg);
        }
    }

    public static final void logWarn(String tag, String msg) {
        VLog.w("VAA-" + tag, msg);
    }

    public static final void logWarnWithThrowable(String tag, String msg, Throwable tr) {
        VLog.w("VAA-" + tag, msg, tr);
    }
}
