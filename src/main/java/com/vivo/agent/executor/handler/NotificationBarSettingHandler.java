/*
 * Routes a command about notifications to a settings screen. handleCommand parses the JSON into an
 * IntentCommand and takes the optional "app" slot, keeping only the text before the first colon as
 * a package name. With no app, it opens the general status bar notification settings. If the named
 * app is not enabled, it sends the user to the store detail page. Otherwise it opens that app's
 * notification settings, filled with the uid and label read from PackageManager. Each path speaks
 * a reply, hides the minimized float window and responds "success".
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.ActionReportUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class NotificationBarSettingHandler extends AbsSettingHandler {
    public NotificationBarSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.i("AbsSettingHandler", "HandleCommand:" + command);

        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        Map<String, String> payloadMap = intentCommand.getPayload();
        String nlg = intentCommand.getNlg();
        String intent = intentCommand.getIntent();
        // The session id is empty when there is no payload, and null when the payload lacks the
        // key. It is only used by the pull-event report in openStatusbarSetting.
        String sessionId = payloadMap != null ? payloadMap.get("sessionId") : "";
        String appName = "";
        if (payloadMap != null && payloadMap.containsKey("app")) {
            appName = payloadMap.get("app");
            if (!TextUtils.isEmpty(appName)) {
                // For example, "com.example.app:Label" becomes "com.example.app"; a value without
                // a colon is kept whole.
                String[] arrs = appName.split(":");
                appName = arrs[0];
            }
        }

        // An empty or missing app name falls back to the general notification settings. That path
        // speaks a fixed reply and ignores the command's own NLG text.
        if (TextUtils.isEmpty(appName)) {
            openStatusbarSetting(sessionId, intent);
            String openNlg = appContext.getString(R.string.setting_notification_open_nlg);
            EventDispatcher.getInstance().requestNlg(openNlg, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone("success");
            return;
        } else {
            // A missing or disabled app has no notification settings to open, so the store page is
            // shown and the command still answers success.
            if (!ExecutorStatus.isApplicationEnabled(appContext, appName)) {
                //跳转到应用商城下载应用
                ActionReportUtil.jumpToAppStoreDetail(appContext, appName, "", null,null);
                String toStore = AgentApplication.getContext().getString(R.string.app_to_store_found);
                EventDispatcher.getInstance().requestNlg(toStore, true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                EventDispatcher.getInstance().onRespone("success");
                return;
            } else {
                Intent notificationIntent = new Intent();
                notificationIntent.setAction("com.android.systemui.settings.NotificationSettingsActivity");
                notificationIntent.putExtra("pkg", appName);
                notificationIntent.putExtra("fromwhere", "com.vivo.agent");
                PackageManager pm;
                try {
                    pm = appContext.getPackageManager();
                    // If the package lookup throws, the intent still launches with only the pkg
                    // and fromwhere extras, and the uid and label are left out.
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(appName, 0);
                    int uid = applicationInfo.uid;
                    notificationIntent.putExtra("uid", uid);
                    CharSequence label = pm.getApplicationLabel(applicationInfo);
                    notificationIntent.putExtra("label", label);

                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils2.e("AbsSettingHandler", "pm", e);
                }
                // setFlags replaces any earlier flags. NEW_TASK is required because the start goes
                // through the application context.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notifyAgent2();
                ActivityLauncher.startActivitySafely(appContext, notificationIntent);
                EventDispatcher.getInstance().requestNlg(nlg, true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                EventDispatcher.getInstance().onRespone("success");
            }
        }
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {

    }

    /**
     * Launches the status bar notification settings screen. The launch result is reported under
     * the settings package name, together with the session id and intent name.
     */
    private void openStatusbarSetting(String sessionId, String intent) {
        Intent notificationSettingIntent = new Intent();
        notificationSettingIntent.setAction("com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity");
        notifyAgent2();
        notificationSettingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationSettingIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notificationSettingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean isStartSuccess = ActivityLauncher.startActivitySafely(appContext, notificationSettingIntent);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intent, isStartSuccess);
    }
}
