/*
 * Decides whether a URL uses https and has a host under one of the given domains. A few characters
 * are percent-escaped before Uri parsing so they do not disturb host extraction. The host is then
 * tested against each domain as a dot-prefixed suffix.
 */
package com.vivo.agent.pushview.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.HashMap;

public class UrlChecker {
    private static final HashMap<Character, String> ESCAPE_MAP;
    /**
     * The smallest accepted length of the dot-prefixed suffix. An empty domain becomes "." (length
     * 1) and is rejected.
     */
    private static int minSuffixLength = 2;

    // Percent-encodes characters that would break host parsing.
    private static String escape(String str) {
        StringBuilder sb = new StringBuilder();
        int length = str.length();
        // For example, "a b%" becomes "a%20b%25". An existing "%20" becomes "%2520", because '%'
        // itself is escaped.
        for (int i = 0; i < length; i++) {
            char charAt = str.charAt(i);
            if (ESCAPE_MAP.containsKey(Character.valueOf(charAt))) {
                sb.append(ESCAPE_MAP.get(Character.valueOf(charAt)));
            } else {
                sb.append(charAt);
            }
        }
        return sb.toString();
    }

    public static boolean isTrustedHost(String url, String[] domains) throws URISyntaxException {
        if (!url.startsWith("https://")) {
            return false;
        }
        String host = Uri.parse(escape(url)).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (String suffix : domains) {
            if (!suffix.startsWith(".")) {
                suffix = "." + suffix;
            }
            // For example, with domain "example.com", host "news.example.com" passes, while
            // "example.com" itself and "badexample.com" do not.
            if (host.endsWith(suffix) && suffix.length() >= minSuffixLength) {
                return true;
            }
        }
        return false;
    }

    static {
        // The static initializer runs when the class loads, so the map is filled before any method
        // can use it.
        HashMap<Character, String> hashMap = new HashMap<>();
        ESCAPE_MAP = hashMap;
        hashMap.put('|', "%7C");
        ESCAPE_MAP.put('>', "%3E");
        ESCAPE_MAP.put('<', "%3C");
        ESCAPE_MAP.put('%', "%25");
        ESCAPE_MAP.put('{', "%7B");
        ESCAPE_MAP.put('}', "%7D");
        ESCAPE_MAP.put('^', "%5E");
        ESCAPE_MAP.put('`', "%60");
        ESCAPE_MAP.put(' ', "%20");
    }
}
