/*
 * Handles roaming voice commands for the system user only; other users get an unsupported message.
 * The payload's operation picks the route. "open" launches the roaming app when it is installed,
 * and otherwise the phone's roaming info settings. "close" also launches the app when installed,
 * and otherwise only shows an error; anything else opens the settings page. Spoken tips are
 * prefixed with the app's label, which getIroamingAppName reads from the installed package or else
 * from an APK on the system partition via getAppLabelFromApk. Each launch is reported with its
 * result, and every branch answers the dispatcher with "success".
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.MultiUserManager;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public class IRoamingSettingHandler extends AbsSettingHandler {
    public IRoamingSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String executorResponse) {
        IntentCommand intentCommand = new Gson().fromJson(executorResponse, IntentCommand.class);
        Map<String, String> payload = intentCommand.getPayload();
        String operation = payload.get("operation");
        String nlg = intentCommand.getNlg();
        String sessionId = payload.get("sessionId");
        String intent = intentCommand.getIntent();
        // Resolved before the user check, so the label lookup, which may parse an APK file, runs
        // on every command, including for other users.
        String iroamingName = getIroamingAppName();
        if (MultiUserManager.getInstance().isSystemUser()) {
            if (!TextUtils.isEmpty(operation) && operation.equals("open")) {
                // The package counts as installed when the package manager returns package info
                // for it; see isPackageInstalled.
                if (isPackageInstalled("com.mobile.iroaming")) {
                    openIroamingApp(sessionId, intent);
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    openIroamingSettings(sessionId, intent);
                    String alertTip = iroamingName + appContext.getString(R.string.setting_iroaming_uninstall_tips);
                    EventDispatcher.getInstance().requestNlg(alertTip, true);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    EventDispatcher.getInstance().onRespone("success");
                }
            } else if (!TextUtils.isEmpty(operation) && operation.equals("close")) {
                // Closing has no direct switch here. When the app is installed, it is opened with
                // a tip. When it is not, the error is only displayed, with no launch, and the
                // float window is left in place.
                if (isPackageInstalled("com.mobile.iroaming")) {
                    openIroamingApp(sessionId, intent);
                    String alertTip = iroamingName + appContext.getString(R.string.setting_iroaming_open_tips);
                    EventDispatcher.getInstance().requestNlg(alertTip, true);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    String alertTip = iroamingName + appContext.getString(R.string.setting_iroaming_close_error_tips);
                    EventDispatcher.getInstance().requestDisplay(alertTip);
                    EventDispatcher.getInstance().onRespone("success");
                }
            } else {
                openIroamingSettings(sessionId, intent);
                EventDispatcher.getInstance().requestNlg(nlg, true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                EventDispatcher.getInstance().onRespone("success");
            }
        } else {
            String alertTip = appContext.getString(R.string.sub_user_unsupport);
            EventDispatcher.getInstance().requestDisplay(alertTip);
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    /**
     * Opens the phone app's roaming info screen by class name, telling the agent first; the report
     * carries the launch result.
     */
    private void openIroamingSettings(String sessionId, String intent) {
        notifyAgent2();
        Intent iroamingIntent = new Intent();
        if (ActivityFlagUtil.needNewTaskFlag()) {
            iroamingIntent.setFlags(0x10000000);
        }
        iroamingIntent.setClassName("com.android.phone", "com.android.phone.IroamingInfoSetting");
        boolean result = ActivityLauncher.startActivitySafely(appContext, iroamingIntent);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intent, result);
    }

    /**
     * Follows the same steps as openIroamingSettings but targets the roaming app's main activity.
     */
    private void openIroamingApp(String sessionId, String intent) {
        notifyAgent2();
        Intent iroamingIntent = new Intent();
        if (ActivityFlagUtil.needNewTaskFlag()) {
            iroamingIntent.setFlags(0x10000000);
        }
        iroamingIntent.setComponent(new ComponentName("com.mobile.iroaming", "com.mobile.iroaming.activity.MainActivity"));
        boolean result = ActivityLauncher.startActivitySafely(appContext, iroamingIntent);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intent, result);
    }

    /**
     * Returns false only when the package manager throws NameNotFoundException; that exception is
     * logged and not rethrown.
     */
    private boolean isPackageInstalled(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.e(logTag, "pkgName not found");
        }
        return packageInfo != null;
    }

    /**
     * When the app is not installed, the caught exception leaves the name empty, which sends the
     * lookup to the bundled APK.
     */
    private String getIroamingAppName() {
        PackageManager pm = appContext.getPackageManager();
        String name = "";
        try {
            ApplicationInfo ai = pm.getApplicationInfo("com.mobile.iroaming", PackageManager.GET_META_DATA);
            name = pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (name.isEmpty()) {
            PackageInfo info = getArchiveInfo(appContext, "/system/build-in-app/iRoaming/iRoaming.apk");
            File apkFile = new File("/system/build-in-app/iRoaming/iRoaming.apk");
            // The build-in path is tried first, and the custom path is used only when that file
            // does not exist. A label is read only if the chosen file exists and its archive info
            // parsed. If both checks fail, the name stays empty and the tips start with no name.
            if (!apkFile.exists()) {
                apkFile = new File("/system/custom/app/iRoaming/iRoaming.apk");
                info = getArchiveInfo(appContext, "/system/custom/app/iRoaming/iRoaming.apk");
            }
            if (apkFile.exists() && (info != null)) {
                name = getAppLabelFromApk(appContext, info.applicationInfo, apkFile);
            }
        }
        return name;
    }

    private static PackageInfo getArchiveInfo(Context context, String apkPath) {
        return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
    }

    /**
     * Reads the label from an APK that is not installed. A fresh AssetManager gets the APK path
     * through the hidden addAssetPath method. Resources built on it with the current display
     * metrics and configuration then resolve the labelRes id.
     */
    public String getAppLabelFromApk(Context context, ApplicationInfo mAppInfo, File apkFile) {
        String apkPath = apkFile.getAbsolutePath();
        Constructor<AssetManager> assetMagCons = null;
        AssetManager asset = null;
        try {
            assetMagCons = AssetManager.class.getConstructor();
            asset = assetMagCons.newInstance();
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            addAssetPath.setAccessible(true);
            addAssetPath.invoke(asset, apkPath);
        } catch (Exception e) {
            LogUtils2.v(logTag, "getAppInfo exception e " + e.toString());
        }
        Resources res = context.getResources();
        if (assetMagCons != null && asset != null) {
            Resources newRes = new Resources( asset, res.getDisplayMetrics(), res.getConfiguration());
            CharSequence label = null;
            // A zero labelRes means there is no resource id, and a missing resource is swallowed.
            // Both fall back to the non-localized label, then to the package name.
            if (mAppInfo.labelRes != 0) {
                try {
                    label = newRes.getText(mAppInfo.labelRes);
                } catch (Resources.NotFoundException e) {
                }
            }
            if (label == null) {
                label = (mAppInfo.nonLocalizedLabel != null) ? mAppInfo.nonLocalizedLabel : mAppInfo.packageName;
            }
            LogUtils2.i(logTag, "name is " + label);
            if (label != null) {
                return label.toString();
            }
        }
        // Reached when the AssetManager could not be created, or when every label source was null.
        return appContext.getString(R.string.setting_iroaming_default_app_name);
    }

    @Override
    public void handleCommandWithPayload(String executorResponse, Map<String, String> payload) {
        // No-op
    }
}
