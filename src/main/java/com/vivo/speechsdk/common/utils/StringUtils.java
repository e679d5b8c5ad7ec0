package com.vivo.speechsdk.common.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StringUtils {

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object p : parts) {
                sb.append(p);
            }
        }
        return sb.toString();
    }

    /** Null gives "". */
    public static String formatStr(String s) {
        return s == null ? "" : s;
    }

    /** The query part of a URL, without the '?', or "" when there is none. */
    public static String getUrlQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int index = url.indexOf('?');
        return index < 0 ? "" : url.substring(index + 1);
    }

    /** Sorts the query parameters of the URL by name (ASCII order); the base stays as it is. */
    public static String asciiSort(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return url;
        }
        List<String> params = new ArrayList<>();
        for (String p : url.substring(index + 1).split("&")) {
            if (!TextUtils.isEmpty(p)) {
                params.add(p);
            }
        }
        Collections.sort(params);
        return url.substring(0, index + 1) + TextUtils.join("&", params);
    }

    /** Drops line breaks, tabs and spaces that would break a URL. */
    public static String filterSpecialCharacters(String s) {
        if (s == null) {
            return null;
        }
        return s.replaceAll("[\\r\\n\\t ]", "");
    }

    public static String toString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            sb.append(key).append('=').append(bundle.get(key)).append(' ');
        }
        return sb.append('}').toString();
    }
}
