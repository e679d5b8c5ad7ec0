/*
 * Holds static paths into the host package's data directory, where the core library lives, and
 * builds query URLs. The paths are derived from the calling app's own data directory. initPaths
 * must run, through VersionInfo.init, before the path fields are read; until then they are null.
 */
package com.vivo.v5.common.controls;

import android.content.Context;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 核心路径和URL封装。
 */
public final class CorePaths {

    /**
     * Host package data directory, always ending with a separator; lib paths below are built from
     * it.
     */
    protected static String basePath;
    protected static String libPath;
    protected static String libDirPath;
    protected static String corePath;

    /**
     * build url。
     */
    protected static String buildUrl(String baseUrl, Map<String, Object> params) {
        // Each entry becomes &key=value, with only the value URL-encoded and the key trimmed; the
        // first & then turns into ?, so base B with {a=1} gives B?a=1. An empty map leaves B
        // unchanged, and an exception stops adding entries but still returns what was built so
        // far.
        StringBuilder baseBuilder = new StringBuilder(baseUrl);
        StringBuilder paramBuilder = new StringBuilder();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        try {
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey().trim();
                String value = URLEncoder.encode(String.valueOf(entry.getValue()));
                paramBuilder.append("&").append(key).append("=").append(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        baseBuilder.append(paramBuilder.toString().replaceFirst("&", "?"));
        return baseBuilder.toString();
    }

    protected static void initPaths(Context context) {
        if (context != null) {
            String pkgName = "com.vivo.browser";

            String dataDir = context.getApplicationInfo().dataDir;
            String[] split = dataDir.split("/");
            // An app data dir of /data/data/app gives /data/data/<host>/; for /data/user/0/app the
            // user id segment is kept, giving /data/user/0/<host>/.
            if (split != null && split.length >= 4 && split[1] != null && split[2] != null && split[3] != null) {
                // for default path.
                basePath = File.separator + split[1] + File.separator + split[2] + File.separator + pkgName + File.separator;
                if (split[2].equals("user")) {
                    basePath = File.separator + split[1] + File.separator + split[2] + File.separator + split[3] + File.separator + pkgName + File.separator;
                }
            } else {
                // 异常情况，使用默认路径。
                basePath = File.separator + "data" + File.separator + "data" + File.separator + pkgName + File.separator;
            }
        } else {
            // Without a context the default /data/data location of the host package is used.
            String pkgName = "com.vivo.browser"; // host package name
            // for default path.
            basePath = File.separator + "data" + File.separator + "data" + File.separator + pkgName + File.separator;
        }

        libPath = basePath + "lib" + File.separator;
        libDirPath = basePath + "lib" + File.separator;
        // CoreChecker requires this file to exist and be executable before it runs any other core
        // check.
        corePath = libPath + "libv5_core.so";

    }

}
