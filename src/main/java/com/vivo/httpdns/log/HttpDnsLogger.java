package com.vivo.httpdns.log;

import android.content.Context;
import android.util.Log;

/**
 * Log of the HttpDNS SDK. LOG_ENABLED is on for debuggable apps (or when init is asked to),
 * sensitiveLogEnabled also logs hosts and costs.
 */
public final class HttpDnsLogger {
    private static final String PREFIX = "HttpDns-";
    public static volatile boolean LOG_ENABLED = false;
    public static volatile boolean sensitiveLogEnabled = false;

    private HttpDnsLogger() {
    }

    public static void init(Context context, boolean sensitive) {
        boolean debuggable = context != null
                && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        LOG_ENABLED = LOG_ENABLED || debuggable || Log.isLoggable("HttpDns", Log.DEBUG);
        sensitiveLogEnabled = sensitive;
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, String.valueOf(msg), t);
    }
}
