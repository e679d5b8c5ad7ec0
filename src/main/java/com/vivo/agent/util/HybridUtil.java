package com.vivo.agent.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts a quick app (hap://app/<package>[/path][?query]) through its view intent.
 */
public class HybridUtil {
    private static final String TAG = "HybridUtil";

    /** The query of "/path?a=1&b=2" as a map; a part without '=' maps to "". */
    public static Map<String, String> parseParams(String params) {
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(params)) {
            return map;
        }
        int start = params.indexOf('?');
        String query = start >= 0 ? params.substring(start + 1) : params;
        for (String pair : query.split("&")) {
            if (TextUtils.isEmpty(pair)) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (start >= 0) {
                map.put(pair, "");
            }
        }
        return map;
    }

    public static void startHybrid(Context context, String packageName, Map<String, String> params,
                                   String path, String source) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Uri.Builder builder = Uri.parse("hap://app/" + packageName).buildUpon();
        if (!TextUtils.isEmpty(path)) {
            builder.appendEncodedPath(path.startsWith("/") ? path.substring(1) : path);
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        if (!TextUtils.isEmpty(source)) {
            builder.appendQueryParameter("__SRC__", source);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils2.e(TAG, "startHybrid failed: " + e.getMessage());
        }
    }
}
