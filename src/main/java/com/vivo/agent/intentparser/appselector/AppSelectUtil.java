package com.vivo.agent.intentparser.appselector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.model.bean.AppWhiteListBean;
import com.vivo.agent.util.ActionReportUtil;
import com.vivo.agent.util.LogUtils2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Which apps can take a command: installed or not, their version and label, a clone (second
 * user) copy, and the app store page for an app that is missing.
 */
public class AppSelectUtil {
    private static final String TAG = "AppSelectUtil";

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's version code, or -1 when it is not installed. */
    public static int getAppVersion(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** The app's label, or null when it is not installed. */
    public static String getAppName(String packageName) {
        Context context = BaseApplication.Companion.getContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** True when the app is installed and a second user profile (the clone space) exists. */
    public static boolean isCloneAppAvilible(Context context, String packageName) {
        if (!isAppInstalled(context, packageName)) {
            return false;
        }
        UserManager um = context.getSystemService(UserManager.class);
        if (um == null) {
            return false;
        }
        List<UserHandle> profiles = um.getUserProfiles();
        return profiles != null && profiles.size() > 1;
    }

    /** The installed apps of a white list, in the list's order. */
    public static List<String> getAppAvilibleListFake(Context context, List<AppWhiteListBean> appBeans) {
        List<String> result = new ArrayList<>();
        if (appBeans == null) {
            return result;
        }
        for (AppWhiteListBean bean : appBeans) {
            if (bean != null && isAppInstalled(context, bean.getPackageName())
                    && !result.contains(bean.getPackageName())) {
                result.add(bean.getPackageName());
            }
        }
        return result;
    }

    /**
     * Opens the app store page of a missing app; the store gets the trace id and source as its
     * third-party statistics parameter.
     */
    public static void jumpToAppStore(Context context, String packageName, String traceId, String from) {
        String thirdStParam = "";
        try {
            JSONObject json = new JSONObject();
            json.put("trace_id", traceId);
            json.put("from", from);
            thirdStParam = json.toString();
        } catch (Exception e) {
            LogUtils2.e(TAG, "jumpToAppStore: " + e.getMessage());
        }
        ActionReportUtil.jumpToAppStoreDetail(context, packageName, thirdStParam, traceId, from);
    }
}
