/*
 * Turns a voice command into a change of one app's permission to use mobile data, or into a
 * question about that permission. handleCommand parses the JSON payload and finds the target
 * package in one of three ways: from the payload, from a spoken app name matched against launcher
 * labels, or from the foreground app. It then either switches the permission through
 * ExecutorStatus or, when no operation was given, asks the user with a selection card. The
 * package, name and offered operation are kept in static fields so that the follow-up command
 * carrying "confirm" can act on them. When a switch is refused, the data settings page opens
 * instead, and targets that can't be handled open the mobile network settings.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.intentparser.message.SIMInfoCache;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 处理数据连接许可设置命令处理
 */

public class DataConnectPermissionSettingHandler extends AbsSettingHandler{
    private final String tag = "DataConnectPerHandler";
    /**
     * Operation offered by the last query, "open" or "close"; static so the confirm turn, even
     * when handled by another instance, sees it, and written only in the query branch.
     */
    private static String pendingOperation;
    private static String pendingAppName;
    /**
     * Package the pending confirmation applies to; set together with pendingAppName just before
     * the selection card is shown.
     */
    private static String targetPackage;

    public DataConnectPermissionSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String payload) {
        Gson gson = new Gson();
        LogUtils.i(tag, "HandleCommand: " + payload);
        // The payload map supplies operation, app (a package name), app_name and sessionId, while
        // nlg and intent come from the command itself.
        IntentCommand command = gson.fromJson(payload, IntentCommand.class);
        Map<String, String> map = command.getPayload();
        String operation = map.get("operation");//状态（开,close）
        String packageName = map.get("app");
        String appName = map.get("app_name");//应用名
        String nlg = command.getNlg();
        String intent = command.getIntent();
        String sessionId = map.get("sessionId");

        // A confirm key marks the user's reply to an earlier selection card; it is handled
        // entirely from the static pending fields and returns without reading app or operation.
        if (map.containsKey("confirm")) {
            if (map.get("confirm").equals("1")) {
                //主ui自动回复，语义信息丢失,使用保存的语义信息进行操作
                if ("open".equals(pendingOperation)) {
                    if (ExecutorStatus.getInstance().setNetworkAllowed(targetPackage)) {
                        String openNlg = appContext.getString(R.string.setting_command_open);
                        showSwitchCard(openNlg, 102, true, pendingAppName);
                        EventDispatcher.getInstance().requestNlg(openNlg, true);
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        // When ExecutorStatus refuses the change, the user is sent to the data
                        // settings page with an error message instead of getting a card.
                        openDataSettings(appContext.getString(R.string.imanager_permission_wrong));
                    }
                } else {
                    // Reached for every pendingOperation value other than "open".
                    if (ExecutorStatus.getInstance().setNetworkRejected(targetPackage)) {
                        nlg = appContext.getString(R.string.setting_command_close);
                        showSwitchCard(nlg, 102, false, pendingAppName);
                        EventDispatcher.getInstance().requestNlg(nlg, true);
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        openDataSettings(appContext.getString(R.string.imanager_permission_wrong));
                    }
                }
            } else {
                // Any confirm value other than "1" cancels, and the pending fields are left as
                // they are.
                nlg = appContext.getString(R.string.setting_command_cancel);
                EventDispatcher.getInstance().requestDisplay(nlg);
                EventDispatcher.getInstance().onRespone("success");
            }

            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            //如果packageName为空，则有两种情况，一种是自然语义提取app_name，一种是无任何提取
            if (!TextUtils.isEmpty(appName)) {//表示是自然语义,故而在此进行app_name转packageName的过程
                PackageManager packageManager = AgentApplication.getContext().getPackageManager();
                List<ResolveInfo> list = AppLaunchUtil2.getLauncherApps(AgentApplication.getContext());
                LogUtils.i(tag, "list : " + (list != null ? Integer.valueOf(list.size()) : "null"));
                if (list != null && list.size() > 0) {
                    for (ResolveInfo resolveInfo : list) {
                        // First pass needs an exact label match; both the label and the spoken
                        // name are lowercased with the default locale, so "Notes" and "notes" are
                        // equal.
                        String installAppName = String.valueOf(resolveInfo.loadLabel(packageManager)).toLowerCase(Locale.getDefault());
                        if (installAppName.equals(appName.toLowerCase(Locale.getDefault()))) {
                            packageName = resolveInfo.activityInfo.packageName;
                            break;
                        }
                    }
                    // Second, looser pass: the first launcher entry whose label contains the name
                    // wins. For example, "music" matches a label "music player" when no label
                    // equals "music", and list order decides between several such labels.
                    if (TextUtils.isEmpty(packageName)) {
                        for (ResolveInfo resolveInfo : list) {
                            String installAppName = String.valueOf(resolveInfo.loadLabel(packageManager)).toLowerCase(Locale.getDefault());
                            LogUtils.i(tag, "installAppName : " + installAppName + " ; " + appName.toLowerCase(Locale.getDefault()));
                            if (installAppName.contains(appName.toLowerCase(Locale.getDefault()))) {
                                packageName = resolveInfo.activityInfo.packageName;
                                break;
                            }
                        }
                    }
                }
                // A spoken name that matches no launcher app ends the command with the no-app
                // message.
                if (TextUtils.isEmpty(packageName)) {
                    nlg = appContext.getString(R.string.setting_data_connect_no_app);
                    EventDispatcher.getInstance().requestDisplay(nlg);
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }
            } else if (TextUtils.isEmpty(packageName)) {//无任何提取的信息，主动获取当前前台应用
                // With neither package nor name given, the foreground app becomes the target and
                // its display name is looked up for the messages.
                packageName = EventDispatcher.getInstance().getCurrentApp();
                appName = AppIconManager.getInstance().getAppName(packageName);
            }
        }


        LogUtils.i(tag, "app: " + packageName);
        // An unresolved package, a name containing the launcher package, or a locked screen can't
        // be targeted, so the settings page is opened instead.
        if (TextUtils.isEmpty(packageName) || isExcludedApp(packageName)) {
            launchSettingsPage(sessionId, intent);
            nlg = appContext.getString(R.string.setting_data_connect_same_interface);
            EventDispatcher.getInstance().requestDisplay(nlg);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }

        if (TextUtils.isEmpty(operation)) {
            //操作为空启动查询
            if (!isPackageSwitchable(packageName)) {
                nlg = appContext.getString(R.string.setting_data_connect_no_app);
                EventDispatcher.getInstance().requestDisplay(nlg);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                // Stored before the card is shown so that the confirm reply, which carries no app,
                // acts on this package.
                targetPackage = packageName;
                pendingAppName = appName;
                // Data is allowed now, so the offer is to close it; the "userinteraction" response
                // keeps the dialog waiting for the reply.
                if (isMobileDataAllowed(packageName)) {
                    pendingOperation = "close";
                    nlg = appContext.getString(R.string.setting_data_connect_close_query, appName);
                    String right_opening = appContext.getString(R.string.setting_comfirm_close);
                    String cancel_str = appContext.getString(R.string.setting_command_cancel);
                    ExecutorStatus.getInstance().showSelectCard(intent, nlg, right_opening, cancel_str);
                    EventDispatcher.getInstance().onRespone("userinteraction");
                } else {
                    pendingOperation = "open";
                    nlg = appContext.getString(R.string.setting_data_connect_open_query, appName);
                    String right_opening = appContext.getString(R.string.setting_comfirm_right_opening);
                    String cancel_str = appContext.getString(R.string.setting_command_cancel);
                    ExecutorStatus.getInstance().showSelectCard(intent, nlg, right_opening, cancel_str);
                    EventDispatcher.getInstance().onRespone("userinteraction");
                }
            }

        } else {
            // An explicit operation is applied at once without asking, and the command's own nlg
            // text is used on the card and spoken.
            if (operation.equals("open")) {
                if (isPackageSwitchable(packageName)) {
                    if (ExecutorStatus.getInstance().setNetworkAllowed(packageName)) {
                        showSwitchCard(nlg, 102, true, appName);
                        EventDispatcher.getInstance().requestNlg(nlg, true);
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        openDataSettings(appContext.getString(R.string.imanager_permission_wrong));
                    }
                } else {
                    nlg = appContext.getString(R.string.setting_data_connect_no_app);
                    EventDispatcher.getInstance().requestDisplay(nlg);
                    EventDispatcher.getInstance().onRespone("success");
                }
            } else if (operation.equals("close")) {
                if (isPackageSwitchable(packageName)) {
                    if (ExecutorStatus.getInstance().setNetworkRejected(packageName)) {
                        showSwitchCard(nlg, 102, false, appName);
                        EventDispatcher.getInstance().requestNlg(nlg, true);
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        openDataSettings(appContext.getString(R.string.imanager_permission_wrong));
                    }
                } else {
                    nlg = appContext.getString(R.string.setting_data_connect_no_app);
                    EventDispatcher.getInstance().requestDisplay(nlg);
                    EventDispatcher.getInstance().onRespone("success");
                }
            }
        }
    }

    /**
     * ROM 9.0 and later opens the data connection management page of com.cymerio.secure. Older ROMs
     * open the phone's mobile network settings. The message is shown only when non-empty and the
     * launch succeeded. A failed launch reports err_intent_start_failure.
     */
    private void openDataSettings(String message) {
        Intent intent = new Intent();
        if (ActivityFlagUtil.needNewTask()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (ExecutorStatus.isRomVersionAtLeast(9.0f)) {
            intent.setComponent(new ComponentName("com.cymerio.secure", "com.cymerio.secure.datausage.DataConnectManagement"));
        } else {
            intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings"));
        }
        if (ActivityLauncher.startActivitySafely(appContext, intent)) {
            if (!TextUtils.isEmpty(message)) {
                EventDispatcher.getInstance().requestDisplay(message);
            }
            EventDispatcher.getInstance().onRespone("success");
        } else {
            String nlg = appContext.getString(R.string.setting_fail_tips);
            EventDispatcher.getInstance().requestDisplay(nlg);
            EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
        }
    }


    /**
     * Opens a settings page and reports the launch. With no inserted SIM list it uses the Settings
     * app's launch intent, otherwise the mobile network settings component. notifyAgent2 runs
     * first. CLEAR_TASK together with NEW_TASK starts the target in a fresh task. The pull event
     * is reported with the launch result whether or not the launch succeeded.
     */
    private void launchSettingsPage(String sessionId, String intentContent) {
        notifyAgent2();
        Intent intent = new Intent();
        if (SIMInfoCache.getInstance(appContext).getInsertedSIMList() == null) {
            intent = AgentApplication.getContext().getPackageManager().getLaunchIntentForPackage("com.android.settings");
        } else {
            intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings"));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean ret = ActivityLauncher.startActivitySafely(appContext, intent);
        //上报拉起事件（pkg，来源，sessionId,策略,返回开发者页面还是小V首页，拉起结果）
        DataReportUtil.getInstance().reportPullEvent("com.android.settings",
                "app", sessionId, "2", intentContent, ret);
    }

    /**
     * Left empty; this handler acts only through handleCommand.
     */
    @Override
    public void handleCommandWithPayload(String payload, Map<String, String> map) {

    }

    /**
     * The rejected uids are read as one string from Settings.System "firewall_reject_3g_uids", and
     * the app's uid is matched against each whole number in it. A missing key, an unknown package or any exception
     * counts as allowed.
     */
    private boolean isMobileDataAllowed(String packageName) {
        PackageManager packageManager = appContext.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            String uidText = String.valueOf(applicationInfo.uid);
            String rejectedUids = Settings.System.getString(appContext.getContentResolver(), "firewall_reject_3g_uids");
            if (rejectedUids == null) return true;
            // Splitting on runs of non-digits leaves only whole numbers. For example,
            // "10123,10456" gives "10123" and "10456", so uid 10456 is rejected while uid 1045 is
            // not. A leading separator yields an empty first element, which never equals a uid.
            for (String rejectedUid : rejectedUids.split("\\D+")) {
                if (rejectedUid.equals(uidText)) return false;
            }
        } catch (Exception e) {
            LogUtils.e(tag, "", e);
        }
        return true;
    }

    /**
     * True only for an installed package that either lacks the FLAG_SYSTEM bit or is one of the
     * five listed package names. An unknown package logs a null packageInfo and returns false.
     */
    private boolean isPackageSwitchable(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        LogUtils.i(tag, "packageInfo: " + packageInfo);
        if (packageInfo != null) {
            final boolean isReplaceSystemAppForAppWhiteList = packageInfo != null
                    && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    || packageName.equals("com.android.bbkmusic")
                    || packageName.equals("com.bbk.iqoo.feedback")
                    || packageName.equals("com.vivo.childrenmode")
                    || packageName.equals("com.vivo.easyshare")
                    || packageName.equals("com.vivo.PCTools"));

            return isReplaceSystemAppForAppWhiteList;

        }
        return false;
    }


    /**
     * The text becomes the card's message and checked is the state just set. The card's spoken
     * line is built from the app name through a string resource. Each caller here passes type 102.
     */
    private void showSwitchCard(String text, int type, boolean checked, String appName) {
        String nlg = appContext.getString(R.string.setting_data_connection_nlg, appName);
        SettingsSwitchCardData settingsSwitchCardData = new SettingsSwitchCardData(text, type, checked, nlg);
        EventDispatcher.getInstance().requestCardView(settingsSwitchCardData);
    }

    /**
     * True for any package name containing the launcher package string, and for every package
     * while the screen is locked.
     */
    private boolean isExcludedApp(String packageName) {
        return packageName.contains("com.bbk.launcher2")
                || SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext());
    }
}
