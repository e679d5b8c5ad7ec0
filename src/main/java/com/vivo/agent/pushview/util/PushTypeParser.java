/*
 * Static helpers that check push source names against four recognized strings, map those names to
 * numeric type codes, and supply a fixed domain list.
 */
package com.vivo.agent.pushview.util;

import android.text.TextUtils;

public class PushTypeParser {
    /**
     * A new one-element array is built on every call.
     */
    public static String[] getTrustedDomains() {
        return new String[]{"vivo.com.cn"};
    }

    // Returns the source if it is a known one, otherwise the default value.
    public static String getSourceOrDefault(String source, String defaultValue) {
        if (TextUtils.isEmpty(source)) {
            return defaultValue;
        }
        int index = -1;
        switch (source) {
            case "yige_child":
                index = 0;
                break;
            case "vivoHelper":
                index = 3;
                break;
            case "yige":
                index = 1;
                break;
            case "yunye":
                index = 2;
                break;
            default:
                break;
        }
        // Any index from 0 to 3 means a case matched; an unmatched source returns defaultValue.
        return (index == 0 || index == 1 || index == 2 || index == 3) ? source : defaultValue;
    }

    // Maps a known source to its type code, -1 if unknown.
    public static int getSourceType(String source) {
        int index;
        if (TextUtils.isEmpty(source)) {
            return -1;
        }
        switch (source) {
            case "yige_child":
                index = 0;
                break;
            case "vivoHelper":
                index = 3;
                break;
            case "yige":
                index = 1;
                break;
            case "yunye":
                index = 2;
                break;
            default:
                index = -1;
                break;
        }
        // The returned codes do not follow case order: "yige_child" gives 3, "yige" gives 0,
        // "yunye" gives 2, and the remaining case gives 1. Anything else gives -1.
        return index == 0 ? 3 : index == 1 ? 0 : index == 2 ? 2 : index == 3 ? 1 : -1;
    }
}
