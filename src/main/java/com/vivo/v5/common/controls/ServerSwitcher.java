/*
 * Fetches the core on/off switch from a remote server and saves it in ConfigPrefs, where
 * CoreChecker reads v5_core_switch and VersionInfo reads v5_host_app_id. buildRequestUrl packs
 * device, OS, app and core details into query parameters. fetchSwitch then sends one GET, reads
 * the whole body and parses the first element of its data array. It blocks on network I/O, so
 * VersionInfo.requestConfigs runs it on its own thread. Any failure returns false and leaves the
 * stored switch as it was; true tells the caller to stamp the update time.
 */
package com.vivo.v5.common.controls;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.v5.common.DebugLog;
import com.vivo.v5.common.system.SysProps;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import vivo.util.VLog;

/**
 * 控核配置。
 * 控核的请求和应用。
 */
final class ServerSwitcher {

    /**
     * 向服务器请求内核开关配置并保存。
     *
     * @return 是否成功。
     */
    protected static boolean fetchSwitch(Context context) {
        final String TAG = "ServerSwitcher";
        String url = null;
        HttpURLConnection urlConn = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            url = buildRequestUrl(context);
            DebugLog.d(TAG, "request => " + url);
            URL urlString = new URL(url);
            urlConn = (HttpURLConnection) urlString.openConnection();
            urlConn.setRequestMethod("GET");
            // Connect and read each time out after 5 seconds; a timeout lands in the catch and
            // returns false.
            urlConn.setConnectTimeout(5 * 1000);
            urlConn.setReadTimeout(5 * 1000);
            urlConn.connect();
            // Any status other than 200 skips parsing and falls through to return false.
            if (urlConn.getResponseCode() == 200) {
                in = urlConn.getInputStream();
                int len = -1;
                byte[] buf = new byte[16384];
                out = new ByteArrayOutputStream();
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                // The body is decoded with the platform default charset.
                String result = out.toString(); // 返回结果

                // 解析数据
                DebugLog.d(TAG, "resp => " + result);
                JSONObject respJson = new JSONObject(result);
                // The body is expected to look like {retcode:0, data:[{switch:true, appId:5}]}; a
                // missing key throws JSONException, which is handled below as a failure.
                int resultCode = respJson.getInt("retcode");
                if (resultCode != 0) {
                    VLog.w(TAG, "server data error resultCode != 0");
                    return false;
                }

                JSONArray array = respJson.getJSONArray("data");
                if (array.length() <= 0) {
                    VLog.w(TAG, "server data error data[] is empty!");
                    return false;
                }

                // switch：是否启用内核；appId/appid：业务方appId
                JSONObject data = (JSONObject) array.get(0);
                boolean enabled = data.getBoolean("switch");
                // Either spelling of the app id key is accepted, and appId wins when both are
                // present.
                if (data.has("appId")) {
                    int appId = data.getInt("appId");
                    VersionInfo.getPrefs().putInt2("v5_host_app_id", appId);
                } else if (data.has("appid")) {
                    int appId = data.getInt("appid");
                    VersionInfo.getPrefs().putInt2("v5_host_app_id", appId);
                }

                ConfigPrefs p = VersionInfo.getPrefs();
                if (p.prefs != null) {
                    // The switch is written last, so an earlier exception never changes it.
                    p.prefs.edit().putBoolean("v5_core_switch", enabled).apply();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            VLog.w(TAG, "server data error parse exception!");
        } finally {
            // Cleanup runs on every path, and an exception while closing is only printed.
            try {
                if (urlConn != null) {
                    urlConn.disconnect();
                }

                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 拼装请求地址。
     *
     * @param context context
     * @return url
     */
    private static String buildRequestUrl(Context context) {
        // The core-switch server; the property v5.kernelapi.url points it elsewhere (a local
        // stand-in server).
        final String baseUrl = System.getProperty("v5.kernelapi.url", "https://kernelapi.example/v1/get.do");

        // The request code is the only parameter sent when there is no context.
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", "BC0001");

        if (context == null) {
            return CorePaths.buildUrl(baseUrl, params);
        }

        /** V5 SDK的版本编号 */
        params.put("nSdkVersion", 21400L);

        /**
         * core version
         */
        long ver = VersionInfo.getCoreVersionCode();
        // The version reported by the loaded core is preferred; while it is -1 the version parsed
        // from the host metadata is sent instead.
        if (ver < 0) {
            ver = CoreChecker.parseCoreVersion(VersionInfo.getAppContext());
        }
        params.put("nCoreVersion", ver);

        /**
         * e.g., 15 (Android 4.0.3)
         */
        params.put("nAndroidSdkInt", android.os.Build.VERSION.SDK_INT);

        /**
         * 市场名称
         */
        String marketName = SysProps.get("ro.vivo.internet.name", "unknown");
        // The market name comes from the internet-name property, else the market-name property,
        // else the device model. A property value that lacks the brand word, in any case, gets the
        // brand name and a space prefixed, while the model fallback is used as is.
        if ("unknown".equals(marketName) || TextUtils.isEmpty(marketName)) {
            marketName = SysProps.get("ro.vivo.market.name", "unknown");
            if (TextUtils.isEmpty(marketName) || "unknown".equals(marketName)) {
                marketName = android.os.Build.MODEL;
            } else if (!marketName.toLowerCase().contains("vivo")) {
                marketName = "vivo " + marketName;
            }
        } else if (!marketName.toLowerCase().contains("vivo")) {
            marketName = "vivo " + marketName;
        }
        /**
         * market/vivo model
         */
        params.put("strMarketName", marketName);

        /**
         * 系统的版本(VOS)号
         */
        String vosVersion = SysProps.get("ro.vivo.product.version", "");
        params.put("strVivoVersion", vosVersion);

        /**
         * 手机型号
         */
        params.put("strVivoModel", android.os.Build.MODEL);

        /**
         * 应用包名
         */
        String packageName = context.getPackageName();
        params.put("strAppPackage", packageName);

        /**
         * 当前使用的业务方的版本
         */
        try {
            PackageManager pm = context.getPackageManager();
            // A missing package only leaves out nAppVersion; the request still goes out.
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null) {
                params.put("nAppVersion", pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // HashMap order is unspecified, so the order of parameters in the URL can vary.
        return CorePaths.buildUrl(baseUrl, params);
    }
}
