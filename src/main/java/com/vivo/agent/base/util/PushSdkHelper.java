/*
 * Groups small helpers around push and the agent's home screen. It reads a string from this app's
 * manifest meta-data, runs the push dialog at most once each time sNeedShowPushDialog is set, and
 * shares plain text with any app that handles ACTION_SEND. It also opens the home deep link on one
 * of two tabs. Launches carry FLAG_ACTIVITY_NEW_TASK, and the home links go through the
 * application context.
 */
package com.vivo.agent.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.push.f_2;

public class PushSdkHelper {

    /**
     * Public flag that requests the dialog. showPushDialog clears it before acting, so the dialog
     * runs once per request.
     */
    public static boolean sNeedShowPushDialog = false;

    private static final String SUPPORT_SP = "support_push";
    public static final String IS_JIMPBYPUSH = "jumpByPush";

    public static final String TAG = "PushSdkBaseUtils";

    /**
     * Returns null for a null argument, a missing meta-data bundle, an absent key, or a value that
     * is not a String, since Bundle.getString yields null for the last two.
     */
    public static String getMetaValue(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if (null != applicationInfo) {
                metaData = applicationInfo.metaData;
            }
            if (null != metaData) {
                return metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static void showPushDialog() {
        LogUtils.d(TAG, "sNeedShowPushDialog = " + sNeedShowPushDialog);
        if (sNeedShowPushDialog) {
            sNeedShowPushDialog = false;
            f_2.a(BaseApplication.Companion.getAppContext()).b(BaseApplication.Companion.getAppContext());
        }
    }

    public static void shareFavourite(Context context, String str) {
        Intent intent = new Intent("android.intent.action.SEND");
        // NEW_TASK is needed because the context may not be an Activity. Failures such as no app
        // handling the intent are logged, not thrown.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, str);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "shareMsg: " + e.getMessage());
        }
    }
    /**
     * Opens the home deep link on tab 0. CLEAR_TOP removes activities above an existing home
     * instance instead of stacking a new one. toMyJoviActivity sends the same intent with
     * which_tab 1.
     */
    public static void retrunJoviHome() {
        Intent backintent = new Intent();
        backintent.setData(Uri.parse("agent://homeviewpager/home"));
        backintent.putExtra("which_tab",0);
        backintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Context appContext = BaseApplication.Companion.getAppContext();
        ActivityLauncher.startActivitySafely(appContext, backintent);
    }
    public static void toMyJoviActivity() {
        Intent backintent = new Intent();
        backintent.setData(Uri.parse("agent://homeviewpager/home"));
        backintent.putExtra("which_tab",1);
        backintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Context appContext = BaseApplication.Companion.getAppContext();
        ActivityLauncher.startActivitySafely(appContext, backintent);
    }



}
