package com.torviria.util;

import vivo.util.VLog;

/**
 * The kit's logger under the name its view helpers use: error(msg) logs like LogUtils.e(msg),
 * tagged with the calling class and method.
 */
public class LogUtils2 extends LogUtils {
    public static void error(String msg) {
        // read here rather than through LogUtils.e, so index 3 is the caller of error(), as in LogUtils
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement caller = stack[Math.min(3, stack.length - 1)];
        VLog.e("TorviRiaDebug", caller.getClassName() + "#" + caller.getMethodName() + "--> " + msg);
    }
}
