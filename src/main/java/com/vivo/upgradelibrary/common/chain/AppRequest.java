/*
 * Queries the update server for one app and turns the answer into an AppUpdateInfo. buildParams
 * adds package, patch support, manual flag, locale, uptime, network type and build number to the
 * base parameters. doRequest posts the body for up to three attempts and falls back to HTTP DNS
 * addresses when the host can't be resolved. A 200 body goes to parseResponse, and failures or
 * server status 300 and 303 go to the reporter. fillPatchProperties decodes a parsed record's
 * patch string into its PatchProperty fields.
 */
package com.vivo.upgradelibrary.common.chain;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.AppContextProvider;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeFlags;
import com.vivo.upgradelibrary.common.modulebridge.bridge.HttpDnsBridge;
import com.vivo.upgradelibrary.common.net.BaseRequest;
import com.vivo.upgradelibrary.common.net.HttpClient;
import com.vivo.upgradelibrary.common.net.HttpDnsClient;
import com.vivo.upgradelibrary.common.patch.PatchManager;
import com.vivo.upgradelibrary.common.report.UpgradeReporter;
import com.vivo.upgradelibrary.common.utils.BuildUtils;
import com.vivo.upgradelibrary.common.utils.DeviceUtils;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.common.utils.SettingsUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AppRequest extends BaseRequest {
    @Override
    public Map<String, String> buildParams(AppUpdateInfo info) {
        // Adds to the base request's map; a null ModuleManager context would fail at
        // getContentResolver.
        Map<String, String> params = super.buildParams(info);
        Context context = ModuleManager.getInstance().getContext();
        ContentResolver resolver = context.getContentResolver();
        String sn1 = SettingsUtils.getString(resolver, "sn1");
        String sn2 = SettingsUtils.getString(resolver, "sn2");
        // Only presence is checked: when neither sn1 nor sn2 reads back non-null, the SIM state is
        // reported, and neither value is added to the parameters.
        boolean hasSN = sn1 != null || sn2 != null;
        if (!hasSN) {
            DeviceUtils.reportSimState(ModuleManager.getInstance().getContext());
        }
        String pkgName = "";
        // Falls back to the host package when there is no record or its package name is null or
        // empty.
        if (info == null || TextUtils.isEmpty(info.getPkgName())) {
            pkgName = AppContextProvider.getInstance().getPackageName();
        } else {
            pkgName = info.getPkgName();
        }
        params.put("pkgName", pkgName);
        params.put("origin", Integer.toString(1));
        // threadFlags holds the flags UpgradeTask.run copied for the current thread; without
        // FLAG_PATCH the server is told "0".
        params.put("supPatch", UpgradeFlags.hasFlag(threadFlags.get(), Integer.valueOf(UpgradeFlags.FLAG_PATCH)) ?
                PatchManager.getInstance().getPatcher().getVersion() : "0");
        // "1" when either FLAG_MANUAL or FLAG_USER is set, otherwise "0".
        params.put("manual", UpgradeFlags.hasFlag(threadFlags.get(),
                Integer.valueOf(UpgradeFlags.FLAG_MANUAL)) || UpgradeFlags.hasFlag(threadFlags.get(), Integer.valueOf(UpgradeFlags.FLAG_USER)) ? "1" : "0");
        params.put("locale", Locale.getDefault().getLanguage());
        params.put("country", Locale.getDefault().getCountry());
        params.put("elapsedtime", Long.toString(SystemClock.elapsedRealtime()));
        params.put("nt", Integer.toString(NetworkUtils.getNetworkType(ModuleManager.getInstance().getContext())));
        params.put("build_number", BuildUtils.getBuildNumber());
        return params;
    }

    @Override
    public final Object requestInfo(Object obj) {
        return doRequest((AppUpdateInfo) obj);
    }

    /**
     * Returns the parsed record, or null when no attempt got a usable body or parsing failed; a
     * record with stat 300 or 303 is still returned but also reported.
     */
    private AppUpdateInfo doRequest(AppUpdateInfo info) {
        String targetPkgName = ((info == null) ? AppContextProvider.getInstance().getPackageName() : (info.getPkgName()));
        UpgradeReporter reporter = ModuleManager.getInstance().getReporter();
        String supPatch = UpgradeFlags.hasFlag(threadFlags.get(), Integer.valueOf(UpgradeFlags.FLAG_PATCH)) ?
                PatchManager.getInstance().getPatcher().getVersion() : "0";
        reporter.setSupportPatch(supPatch);
        // Built once and reused for every attempt, for the HTTP DNS fallback and in the error
        // report.
        String params = buildRequestBody(info, null);
        HttpURLConnection connection = null;
        String response = null;
        AppUpdateInfo result = null;
        boolean continueRequest = true;
        int requestCount = 0;
        int responseCode = -1;
        String errorMsg = "";
        // up to three attempts; a 4xx or 5xx answer ends the retries
        while (continueRequest && requestCount < 3 && response == null) {
            requestCount++;
            try {
                try {
                    String url = ModuleManager.getInstance().getQueryUrl();
                    connection = HttpClient.openConnection(new URL(url), params, 10000, 10000, "", "application/x-www-form-urlencoded");
                } catch (UnknownHostException e) {
                    UpgradeLogger.debug("RequestApp", "unknown host and try request http dns!");
                    HttpDnsBridge httpDnsBridge = ModuleManager.getInstance().getHttpDnsBridge();
                    if (httpDnsBridge == null) {
                        throw e;
                    }
                    List<String> ips = httpDnsBridge.getIpList();
                    if (ips == null || ips.isEmpty()) {
                        throw e;
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    connection = HttpDnsClient.openConnection(ips, ModuleManager.getInstance().getQueryUrl(), params);
                    if (connection == null) {
                        throw e;
                    }
                }
                // Only a 200 reads a body; if that read yields null, response stays null and the
                // loop may try again.
                if (connection != null) {
                    responseCode = connection.getResponseCode();
                    UpgradeLogger.info("RequestApp", "doHttpRequest responseCode = " + responseCode + " thread id:" + Thread.currentThread().getId());
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        response = HttpClient.readResponse(connection);
                    } else {
                        UpgradeLogger.info("RequestApp", "doHttpRequest response code not ok, return null");
                        response = null;
                        errorMsg = String.valueOf(responseCode);
                        // Example: 304 keeps continueRequest true and the next attempt runs, while
                        // 404 or 503 sets it false, ending the loop with response null and
                        // errorMsg holding the code.
                        if (!(responseCode >= 400 && responseCode <= 499) && !(responseCode >= 500 && responseCode <= 599)) {
                            continueRequest = true;
                        } else {
                            continueRequest = false;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception leaves continueRequest as it was, so the attempt is retried; a null
                // message sets errorMsg to null, which TextUtils.isEmpty later treats as no error.
                UpgradeLogger.error("RequestApp", "request error " + e);
                errorMsg = e.getMessage();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        if (response != null) {
            // A body arrived, so errors from earlier attempts are dropped and only parse or status
            // problems are reported.
            errorMsg = "";
            result = (AppUpdateInfo) parseResponse(response, info);
            if (result == null) {
                errorMsg = "parse error " + response;
            } else if (result.stat == 300) {
                errorMsg = "SERVER_FAILED " + response;
            } else if (result.stat == 303) {
                errorMsg = "QUERY_FAILED " + response;
            }
        }
        // responseCode is still -1 here if no attempt ever got a status; the query URL and request
        // body are attached to the report.
        if (!TextUtils.isEmpty(errorMsg)) {
            String supportPatch = UpgradeFlags.hasFlag(threadFlags.get(), Integer.valueOf(UpgradeFlags.FLAG_PATCH)) ?
                    PatchManager.getInstance().getPatcher().getVersion() : "0";
            ModuleManager.getInstance().getReporter().reportRequestError(Integer.toString(responseCode), errorMsg,
                    ModuleManager.getInstance().getQueryUrl() + " " + params, supportPatch);
        }
        return result;
    }

    /**
     * Null info is ignored, and an empty or malformed patch string leaves patchProperties null.
     */
    protected static void fillPatchProperties(AppUpdateInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(appInfo.patch)) {
            appInfo.patchProperties = null;
            return;
        }
        long[] patchVersions = parsePatchVersion(appInfo.patch);
        if (patchVersions == null) {
            appInfo.patchProperties = null;
        } else {
            appInfo.patchProperties = new AppUpdateInfo.PatchProperty();
            // For "v2_120_110:2048:77:88" this gives newVersionCode 120, oldVersionCode 110,
            // patchSize 2048, patchSha256 77 and oldSha256 88; the two version codes are narrowed
            // to int.
            appInfo.patchProperties.newVersionCode = (int) patchVersions[0];
            appInfo.patchProperties.oldVersionCode = (int) patchVersions[1];
            appInfo.patchProperties.patchSize = patchVersions[2];
            appInfo.patchProperties.patchSha256 = patchVersions[3];
            appInfo.patchProperties.oldSha256 = patchVersions[4];
        }
    }

    private static long[] parsePatchVersion(String patchVersion) {
        if (patchVersion == null) {
            return null;
        }

        // matches needs the whole string to fit, so extra text or a missing field returns null
        // before any parsing.
        final String pattern = "v2_[0-9]+_[0-9]+:[0-9]+:[0-9]+:[0-9]+";
        if (!patchVersion.matches(pattern)) {
            return null;
        }

        patchVersion = patchVersion.replaceAll("v2_", "");
        try {
            long[] versionCode = new long[5];
            char[] splitter = new char[]{'_', ':', ':', ':'};
            int index = 0;
            int splitIndex = 0;
            // Each round parses the text before the next expected separator; "120_110:2048:77:88"
            // yields 120, 110, 2048 and 77, and the remaining "88" fills the fifth slot once the
            // four separators are used.
            while (true) {
                if (patchVersion.length() > 0 && index < splitter.length) {
                    splitIndex = patchVersion.indexOf(splitter[index]);
                    versionCode[index] = Long.parseLong(patchVersion.substring(0, splitIndex));
                    patchVersion = patchVersion.substring(splitIndex + 1);
                    ++index;
                } else {
                    if (patchVersion.length() > 0) {
                        versionCode[splitter.length] = Long.parseLong(patchVersion);
                    }
                    break;
                }
            }
            return versionCode;
        } catch (Exception ex) {
            return null;
        }
    }
}
