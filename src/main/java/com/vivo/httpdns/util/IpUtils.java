package com.vivo.httpdns.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of host names and IP literals.
 */
public final class IpUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern HOST = Pattern.compile(
            "^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$");

    private IpUtils() {
    }

    /** A host name of letters, digits, '-' and '.', or an IP literal. */
    public static boolean isValidHost(String host) {
        return !TextUtils.isEmpty(host) && (HOST.matcher(host).matches() || isIpAddress(host));
    }

    public static boolean isIpAddress(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return IPV4.matcher(host).matches() || (host.contains(":") && host.matches("^[0-9A-Fa-f:.]+$"));
    }
}
