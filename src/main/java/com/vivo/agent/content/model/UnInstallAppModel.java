package com.vivo.agent.content.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.content.model.bean.UnInstallSysApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the system apps the user uninstalled: packages the system still knows (their system copy
 * stays) that are not installed for the user.
 */
public class UnInstallAppModel {
    private static final String TAG = "UnInstallAppModel";

    public List<UnInstallSysApp> getAllUnInstallApp() {
        List<UnInstallSysApp> result = new ArrayList<>();
        Context context = BaseApplication.Companion.getAppContext();
        if (context == null) {
            return result;
        }
        try {
            List<ApplicationInfo> apps = context.getPackageManager()
                    .getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
            for (ApplicationInfo info : apps) {
                boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean installed = (info.flags & ApplicationInfo.FLAG_INSTALLED) != 0;
                if (system && !installed) {
                    result.add(new UnInstallSysApp(info.packageName, info.sourceDir, null));
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getAllUnInstallApp failed: " + e);
        }
        return result;
    }
}
