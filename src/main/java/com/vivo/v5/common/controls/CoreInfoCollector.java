/*
 * Builds a JSON object that describes the core and the device for reporting. Without a context it
 * writes placeholder values and sets ExtraMark to 1. Otherwise it reads the version and identity
 * through CoreChecker, and the core type and load result from V5Loader. A JSONException stops the
 * filling, and whatever was put so far is still returned.
 */
package com.vivo.v5.common.controls;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.v5.webkit.V5Loader;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

/**
 * 收集core的一些信息。
 */
final class CoreInfoCollector {

    protected static JSONObject collect() {
        JSONObject deviceInfo = new JSONObject();
        try {
            Context context = VersionInfo.getAppContext();
            if (context == null) {
                deviceInfo.put("ExtraMark", 1);
                // CoreVersion -2 marks the missing-context case, apart from the -1 that
                // parseCoreVersion gives for an identity without an underscore.
                deviceInfo.put("CoreVersion", -2);
                deviceInfo.put("CoreCommitId", "");
                deviceInfo.put("CoreType", -1);
                deviceInfo.put("LoadResult", -1);
                deviceInfo.put("AppPackage", "");
                deviceInfo.put("DeviceModel", Build.MODEL);
                deviceInfo.put("OsVersion", Build.VERSION.RELEASE);
                return deviceInfo;
            }

            deviceInfo.put("ExtraMark", 0);

            // 版本号
            long coreVerCode = CoreChecker.parseCoreVersion(context);
            deviceInfo.put("CoreVersion", coreVerCode);

            String identities = CoreChecker.getCoreIdentities(context);
            String commitId = "";
            // The commit id is the text before the first underscore, then the part after the first
            // hyphen, so r-ab12cd_21400 gives ab12cd. An identity that starts with an underscore
            // has index 0 and is kept whole.
            if (!TextUtils.isEmpty(identities)) {
                int index = identities.indexOf("_");
                if (index > 0) {
                    commitId = identities.substring(0, index);
                } else {
                    commitId = identities;
                }

                if (commitId.contains("-")) {
                    commitId = commitId.split("-")[1];
                }
            }
            deviceInfo.put("CoreCommitId", commitId);

            // 内核类型
            if (V5Loader.getCoreType() != null) {
                // Only V5 and SYSTEM write CoreType, as 0 and 1; any other type leaves the key
                // unset, and a null type writes -1.
                switch (V5Loader.getCoreType()) {
                    case V5:
                        deviceInfo.put("CoreType", 0);
                        break;

                    case SYSTEM:
                        deviceInfo.put("CoreType", 1);
                        break;
                }
            } else {
                deviceInfo.put("CoreType", -1);
            }

            // 加载状态
            deviceInfo.put("LoadResult", V5Loader.getErrorCode());

            // 应用包名
            String appPackage;
            String appPkgName = context.getPackageName();
            // Only the last dot-separated segment of the package name is reported, so a.b.app
            // gives app.
            String[] appPkgNames = appPkgName.split("\\.");
            if (appPkgNames.length > 0) {
                appPackage = appPkgNames[appPkgNames.length - 1];
            } else {
                appPackage = appPkgName;
            }
            deviceInfo.put("AppPackage", appPackage);

            // 设备型号
            deviceInfo.put("DeviceModel", Build.MODEL);

            // 系统版本
            deviceInfo.put("OsVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            VLog.w("WebV5", e.getMessage());
            e.printStackTrace();
        }
        return deviceInfo;
    }

}
