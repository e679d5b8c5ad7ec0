package com.vivo.httpdns.params;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.vivo.httpdns.BuildConfig;
import com.vivo.httpdns.config.Config;

/**
 * CommonParams of the host app, read from its package.
 */
public class CommonParamsProvider implements CommonParams {
    private final String appName;
    private final String appVersion;
    private final String uid;

    public CommonParamsProvider(Context context, Config config) {
        appName = context.getPackageName();
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(appName, 0);
            version = pi.versionName;
        } catch (Exception e) {
            version = "";
        }
        appVersion = version;
        uid = String.valueOf(context.getApplicationInfo().uid);
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getSdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getUid() {
        return uid;
    }
}
