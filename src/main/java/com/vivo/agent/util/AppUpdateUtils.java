/*
 * Wraps update checks and version lookup. checkUpdate ignores calls that arrive within 1000 ms of
 * the last accepted one and needs the INTERNET permission before it starts the upgrade check with
 * the caller's listener. getVersionName reads this app's own version name and returns "" if the
 * lookup throws.
 */
package com.vivo.agent.util;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.upgrade.UpgradeResultListener;
import com.vivo.agent.base.upgrade.VersionUpgradeManager;

public class AppUpdateUtils {
    private static long mLastClickTime = 0L;

    public static void checkUpdate(final UpgradeResultListener uListener) {
        long currentClickTime = java.lang.System.currentTimeMillis();
        LogUtils2.d("Aigent", "currentClickTime - mLastClickTime = " + currentClickTime + " - " + mLastClickTime);
        // The time is compared to the last accepted call, not the last attempt. For example, with
        // the last accepted call at 5000, a call at 5800 gives 800, which is not above 1000, so it
        // returns. A call at 6001 is accepted and becomes the new mark. The mark moves before the
        // permission check, so a call refused for lack of permission still starts a new window.
        if (currentClickTime - mLastClickTime > 1000L) {
            mLastClickTime = currentClickTime;
        } else {
            return;
        }

        int permissionCheck = ContextCompat.checkSelfPermission(AgentApplication.getContext(),
                Manifest.permission.INTERNET);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        VersionUpgradeManager.getInstance().startUpgradeCheck(AgentApplication.getContext(), 2, uListener);
    }

    public static String getVersionName() {
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = AgentApplication.getContext().getPackageManager()
                    .getPackageInfo(AgentApplication.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (packageInfo != null) {
                // versionName can itself be null, and it is then returned as is. The "" default
                // covers only the exception path and a null PackageInfo.
                versionName = packageInfo.versionName;
            }
        } catch (Exception e) {
            LogUtils2.e("UpdateUtil", "", e);
        }
        return versionName;
    }
}
