package com.vivo.v5.webkit;

import com.vivo.v5.common.system.SysProps;

/**
 * Debug logging of the V5 sdk: on when the property debug.v5.webkit.log is "true", or after setDebug(true).
 */
public class DebugFlags {
    private static Boolean sDebug;

    public static boolean isDebug() {
        if (sDebug == null) {
            sDebug = "true".equals(SysProps.get("debug.v5.webkit.log", "false"));
        }
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
