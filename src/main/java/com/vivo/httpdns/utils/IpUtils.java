package com.vivo.httpdns.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splitting of the config's comma-separated lists.
 */
public final class IpUtils {
    private IpUtils() {
    }

    /** The non-empty trimmed items of a comma or semicolon separated list; empty for null. */
    public static String[] split(String list) {
        if (TextUtils.isEmpty(list)) {
            return new String[0];
        }
        List<String> items = new ArrayList<>();
        for (String s : list.split("[,;]")) {
            if (!TextUtils.isEmpty(s.trim())) {
                items.add(s.trim());
            }
        }
        return items.toArray(new String[0]);
    }
}
