/*
 * Writes debug and error messages under one tag, each prefixed with the calling class and method
 * found from the current thread's stack trace.
 */
package com.torviria.widget.guide.util;

import android.util.Log;

/**
 * @Description 打印调试类
 */
public class GuideLog {

    /**
     * Nothing in this class changes this flag, so both methods always log.
     */
    private static boolean enabled = true;

    public GuideLog() {

    }

    public static void logDebug(String msg) {
        if (enabled) {
            // On Android, index 3 skips the stack-walk frames and this method and lands on its
            // caller; calling through another wrapper would shift that by one frame.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            String className = stackTraceElement.getClassName();
            String methodName = stackTraceElement.getMethodName();
            String executionMessage = className + "#" + methodName + "--> ";
            Log.d("GuideViewDebug", executionMessage + msg);
        }
    }

    public static void logError(String msg)
    {
        if (enabled) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            String className = stackTraceElement.getClassName();
            String methodName = stackTraceElement.getMethodName();
            String executionMessage = className + "#" + methodName + "--> ";
            Log.e("GuideViewDebug", executionMessage + msg);
        }
    }
}
