/*
 * Forwards a debug message to VLog.d only while DebugFlags.isDebug() is true.
 */
package com.vivo.v5.common;

import com.vivo.v5.webkit.DebugFlags;

import vivo.util.VLog;

public final class DebugLog {
    public static void d(final String tag, final String log) {
        if (DebugFlags.isDebug()) {
            VLog.d(tag, log);
        }
    }
}
