/*
 * Static entry point that holds the application context, the ConfigPrefs store and the cached core
 * version. It passes work on to CoreChecker, CorePaths, CoreInfoCollector and ServerSwitcher. init
 * must be called first: it sets the context and the store and computes the core paths, and
 * getHostAppId and requestConfigs use prefs directly. requestConfigs skips a server fetch while
 * the last successful one is less than six hours old.
 */
package com.vivo.v5.common.controls;

import android.content.Context;

import com.vivo.v5.common.DebugLog;
import com.vivo.v5.extension.CommonExtension;
import com.vivo.v5.webkit.V5Loader;

import org.json.JSONObject;

public final class VersionInfo {

    private static Context appContext;
    
    private static ConfigPrefs prefs;

    /**
     * Stays -1 until the loaded core reports a version; once set, the value is kept for the life
     * of the process.
     */
    private static long coreVersionCode = -1;

    public static void init(Context context) {
        // The application context, not the one passed in, is held in the static field, so the
        // caller's component is not retained.
        appContext = context.getApplicationContext();
        prefs = new ConfigPrefs(appContext);
        CorePaths.initPaths(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ConfigPrefs getPrefs() {
        return prefs;
    }

    public static int checkRequirements(Requirements require) {
        return CoreChecker.checkState(require);
    }

    public static int getHostAppId() {
        int ret = -1;
        // The saved app id is returned only while the server switch is on; otherwise the result is
        // -1.
        if (prefs.getFlag("v5_core_switch")) {
            ConfigPrefs p = prefs;
            if (p.prefs != null)
                ret = p.prefs.getInt("v5_host_app_id", -1);
        }
        return ret;
    }

    public static boolean isBrowserApp() {
        if (appContext == null) {
            return false;
        }
        String pkgName = appContext.getPackageName();
        return "com.vivo.browser".equals(pkgName) || "com.android.browser".equals(pkgName);
    }

    public static long getCoreVersionCode() {
        // The core is asked only while V5 is in use and nothing is cached; if the core also
        // answers -1, it is asked again on the next call.
        if (V5Loader.useV5() && coreVersionCode == -1) {
            coreVersionCode = CommonExtension.getInstance().getCoreVerCodeLong();
        }
        return coreVersionCode;
    }

    /**
     * chmod。
     *
     * @param path path
     */
    public static void chmodExecutable(String path) {
        Process process = null;
        try {
            // Adds execute permission for others only. The process is waited on and then released,
            // and failures are only printed.
            process = Runtime.getRuntime().exec(new String[]{"chmod", "o+x", path});
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * 获取可上报的加载信息。
     *
     * @return 设备信息，JSON格式。
     */
    public static JSONObject getDeviceInfo() {
        return CoreInfoCollector.collect();
    }

    public static String getLibPath() {
        return CorePaths.libPath;
    }

    public static String getLibDirPath() {
        return CorePaths.libDirPath;
    }

    public static String getCorePath() {
        return CorePaths.corePath;
    }


    /**
     * 保存上次加载的core信息
     */
    public static void persistCoreHash() {
        CoreChecker.saveLastVersion();
    }


    /**
     * 向服务器请求开关等配置
     */
    public static void requestConfigs() {
        // A load error code of 11 blocks the request before any preference is read.
        if (V5Loader.getErrorCode() == 11) {
            DebugLog.d("WebV5", "unable request configs for country limit");
            return;
        }

        long latest = -1;
        ConfigPrefs p = prefs;
        if (p.prefs != null) {
            latest = p.prefs.getLong("last_update", -1);
        }

        boolean necessary = latest == -1;
        final long HOUR = 60 * 60 * 1000;
        // Elapsed time is cut to whole hours before the comparison with 6: 5 h 59 min gives 5, so
        // there is no fetch, while 6 h gives 6 and a fetch starts. Math.abs also starts a fetch
        // when the clock has moved back six hours or more.
        if ((!necessary && Math.abs((System.currentTimeMillis() - latest) / HOUR) >= 6)) {
            necessary = true;
        }

        if (necessary) {
            final Context context = appContext;
            // The timestamp is written only after a successful fetch, so a failed fetch is retried
            // on the next call, and calls made before the thread finishes can start more fetches.
            Thread thread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    boolean result = ServerSwitcher.fetchSwitch(context);
                    if (result) {
                        ConfigPrefs p = prefs;
                        long value = System.currentTimeMillis();
                        if (p.prefs != null) {
                            p.prefs.edit().putLong("last_update", value).apply();
                        }
                    }
                }
            });
            thread.setName("v5_sdk_requests");
            thread.start();
        } else {
            DebugLog.d("WebV5", "too busy to request configs");
        }
    }
}
