package com.torviria.util;

import vivo.util.VLog;

/**
 * The kit's logger under the name its view helpers use: error(msg) logs like LogUtils.e(msg),
 * tagged with the calling class and method.
 */
public class LogUtils2 extends LogUtils {
    public static void error(String msg) {
        // one frame deeper than LogUtils.e, so the caller of error() is named, not this class
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement caller = stack[Math.min(3, stack.length - 1)];
        VLog.e("TorviRiaDebug", caller.getClassName() + "#" + caller.getMethodName() + "--> " + msg);
    }
}
