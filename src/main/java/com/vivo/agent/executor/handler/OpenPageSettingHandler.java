/*
 * Opens a settings or feature page chosen by the "page_name" slot of a JSON command. handleCommand
 * parses the command, stores the NLG text and page name in fields, and maps the page name to an
 * Intent in one switch. Cases whose page the device or user cannot use show a message, respond and
 * return early. Teaching pages go to openTeachingPage, which reads the same fields. Cases that
 * break out of the switch reach one shared launch step. That step adds NEW_TASK when required,
 * speaks or displays a result depending on launch success, and reports the pull event.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.FtFeature;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.AgentFlags;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.app.MultiUserManager;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.intentparser.message.SIMInfoCache;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LightUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.MusicSourceSettingActivity;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.List;
import java.util.Map;

public class OpenPageSettingHandler extends AbsSettingHandler {
    /**
     * Holds the reply for the current command. Switch cases may overwrite it with an error text
     * before displaying it, and the launch step overwrites it when the start fails.
     */
    private String nlgText;
    /**
     * Kept in a field because openTeachingPage reads it to choose between the two teaching pages.
     */
    private String pageName;
    public final String TAG = "OpenPageHandler";

    public OpenPageSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.i(TAG, "handleCommand:OpenCommandSquare");

        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        Map<String, String> payloadMap = intentCommand.getPayload();
        nlgText = intentCommand.getNlg();
        // The switch below matches the page name exactly and case-sensitively; an empty value is
        // only logged.
        pageName = payloadMap.get("page_name");

        Intent intent = new Intent();
        if (TextUtils.isEmpty(pageName)) {
            LogUtils2.i(TAG, "pageName from slot is null");
        } else {
            //根据页面Id，跳转至特定页面
            switch (pageName) {
                // Both teaching pages return right after openTeachingPage, which does its own
                // launch and response. They therefore skip the shared launch step and the
                // pull-event report.
                case "command_squire":
                case "jovi_learning":
                    openTeachingPage();
                    return;
                case "volume_setting":
                case "home_key_setting":
                    intent.setAction("com.android.settings.SOUND_SETTINGS");
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "music_source":
                    // A fresh explicit Intent replaces the shared blank one so that it targets the
                    // agent's own music source screen.
                    intent = new Intent(appContext, MusicSourceSettingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("from", "5");
                    intent.putExtra("type", "0");
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "find_phone":
                    intent.setComponent(new ComponentName("com.vivo.findphone", "com.vivo.findphone.PushActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "emergency_call":
                    intent.setComponent(new ComponentName("com.vivo.sos", "com.vivo.sos.sosmode.SosModeSettings"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "alarm_page":
                    intent.setAction("com.android.settings.SOUND_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "super_screen_cut":
                    intent.setComponent(new ComponentName("com.vivo.smartshot", "com.vivo.smartshot.ui.SettingMenuActivity"));
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "always_on_display":
                    intent.setAction("com.bbk.theme.action.onlineclock");
                    break;
                case "default_phone_card_setting":
                case "default_msg_card_setting":
                    // The SIM list decides the outcome. A null list shows the card error text and
                    // one SIM shows a not-applicable message. Exactly two SIMs open the default
                    // SIM screen. Any other count, including an empty list or three SIMs, fails
                    // with "system_other".
                    List<SIMInfoCache.SIMInfo> simInfos = SIMInfoCache.getInstance(appContext).getInsertedSIMList();
                    if (simInfos == null) {
                        nlgText = appContext.getString(R.string.setting_default_card_error_tips_three);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    if (simInfos.size() == 1) {
                        nlgText = appContext.getString(R.string.setting_openpage_error_tips);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    if (simInfos.size() == 2) {
                        intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.DefaultSimSettings"));
                    } else {
                        nlgText = appContext.getString(R.string.setting_error_tip);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onResponseForFailure("system_other");
                        return;
                    }
                    break;
                case "setting_top_notify":
                    intent.setAction("com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity");
                    // The fragment extra names the heads-up preview style fragment to show inside
                    // the status bar settings activity.
                    intent.putExtra("fragment", "com.vivo.systemui.statusbar.notification.settings.HeadsUpPreviewStyleFragment");
                    break;
                case "popup_camera_setting":
                    // This page is gated on the FtFeature flag checked here. Without it, the user
                    // sees a no-pop-up-camera message and the command fails with a low-version
                    // reason.
                    if (FtFeature.isFeatureSupport(64)) {
                        intent.setComponent(new ComponentName("com.android.camera", "com.vivo.setting.PopupCameraSetting"));
                    } else {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_no_support_lift_camera));
                        EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                        return;
                    }
                    break;
                case "power_consumed_rank":
                    //耗电排行
                    intent.setComponent(new ComponentName("com.cymerio.powersaving",
                            "com.cymerio.powersaving.fuelgauge.PowerUsageSummaryActivity"));
                    break;
                case "setting_splitscreen_message":
                    intent.setAction("com.vivo.smartmultiwindow.aboutautosplit_activity");
                    break;
                case "setting_manual_screen_splitting":
                    intent.setAction("com.vivo.smartmultiwindow.aboutactivesplit_activity");
                    break;
                case "notice_permission":
                    intent.setAction("com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity");
                    break;
                case "colorful_light_setting":
                    // The static supportLight flag gates the light settings. When it is false, the
                    // page is refused with a low-version reason.
                    if (!LightUtil.supportLight) {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.there_is_no_colorful_lights));
                        EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                        return;
                    } else {
                        intent.setComponent(new ComponentName("com.vivo.vivolight", "com.vivo.vivolight.settings.CircleLightSettings"));
                    }
                    break;
                case "after_sale_service_branch":
                    // Without the service app installed, an app-download payload is dispatched
                    // instead of a launch, and the command still answers success.
                    if (!AppSelectUtil.isAppInstalled(appContext, "com.vivo.space")) {
                        PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppDownload("com.vivo.space",
                                appContext.getString(R.string.app_name_space), false, appContext.getString(R.string.app_to_store, appContext.getString(R.string.app_name_space))));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    } else {
                        String url = "https://m.vendor.example/service/map.html?system_set=1";
                        // The service web page is passed through the app's own URI scheme, with
                        // the web address appended as the uri query value.
                        intent.setData(Uri.parse("space://vendor.example/web?uri=" + url));
                    }
                    break;
                case "setting_voice_recording":
                    // Call recording settings open only for the system user. Other users get a
                    // not-supported message but a success response.
                    if (MultiUserManager.getInstance().isSystemUser()) {
                        intent.setComponent(new ComponentName("com.android.incallui", "com.android.incallui.record.CallRecordSetting"));
                    } else {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.sub_user_unsupport));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    break;
                case "office_suite":
                    // This page needs API level 30 (VERSION_CODES.R) or newer; older releases fail
                    // with a low-version reason.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        intent.setPackage("com.vivo.pcsuite");
                        intent.setAction("vivo.intent.action.PCSUITE_INTENT");
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("pcsuite_flag", 1);
                    } else {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_no_support_tips));
                        EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                        return;
                    }

                    break;
                case "phone_blacklist":
                    intent.setComponent(new ComponentName("com.android.incallui", "com.android.incallui.blacklist.BlackListListActivity"));
                    break;
                case "atomic_privacy":
                    // The checks run in order. An already-active virtual system is refused first,
                    // then an entrance hidden by the provider, and only after both does the verify
                    // page open.
                    if (ExecutorStatus.isVirtualSystemLauncher(appContext)) {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_already_in_xspace));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    } else if (isXSpaceEntranceHidden()) {
                        // The hidden-entrance case reuses an existing not-supported string and
                        // still answers success.
                        LogUtils2.d(TAG, "isHideXSpaceEntrance\uff1atrue");
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.wechat_bill_no_support));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    } else {
                        intent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
                        intent.setPackage("com.vivo.xspace");
                        intent.putExtra("from_source", "14");
                    }
                    break;
                case "network_speed":
                    // The support level picks the page. A level of 2 opens the acceleration
                    // screen, 1 opens the smart Wi-Fi screen, and any other value is refused with
                    // a low-version reason.
                    int sla2Level = ExecutorStatus.getSlaSupportLevel(appContext);
                    if (sla2Level == 2) {
                        intent.setComponent(new ComponentName("com.android.wifisettings",
                                "com.android.wifisettings.Settings$SmartMoreWifiAccelerateActivity"));
                    } else if (sla2Level == 1) {
                        intent.setComponent(new ComponentName("com.android.wifisettings",
                                "com.android.wifisettings.Settings$SmartWifiSettingsActivity"));
                    } else {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_no_support_tips));
                        EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                        return;
                    }
                    break;
                case "default_data_card_setting":
                    // Secondary users and airplane mode are refused before the SIM list is read.
                    // Any non-null list, even an empty one or a single SIM, opens the mobile
                    // network settings.
                    if (MultiUserManager.getInstance().isNonSystemUser()) {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.sub_user_unsupport));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    } else if (ExecutorStatus.isAirplaneModeOn(appContext)) {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_unavailable_in_airmode));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    List<SIMInfoCache.SIMInfo> dataSimInfos = SIMInfoCache.getInstance(appContext).getInsertedSIMList();
                    if (dataSimInfos == null) {
                        nlgText = appContext.getString(R.string.setting_default_card_error_tips_three);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    } else {
                        intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings"));
                    }
                    break;
                case "projection_screen":
                    // This page, like the curved screen light page below, opens only when its
                    // package is enabled. Otherwise it fails with a low-version reason.
                    boolean isInstall = ExecutorStatus.isApplicationEnabled(appContext, "com.vivo.upnpserver");
                    if (isInstall) {
                        intent.setComponent(new ComponentName("com.vivo.upnpserver", "com.vivo.upnpserver.activity.UpnpMainActivity"));
                    } else {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_no_support_tips));
                        EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                        return;
                    }
                    break;
                case "double_screen_setting":
                    DisplayManager dm = (DisplayManager) AgentApplication.getContext().getSystemService(Context.DISPLAY_SERVICE);
                    // Dual screen support means the display manager returns a display for the
                    // secondary display id. A null service or a null display counts as
                    // unsupported.
                    boolean isSupportDoubleScreen = dm != null && dm.getDisplay(AppLaunchUtil2.SECONDARY_DISPLAY_ID) != null;
                    if (isSupportDoubleScreen) {
                        intent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.Settings$DualScreenActivity"));
                    } else {
                        nlgText = appContext.getString(R.string.setting_dual_screen_tips);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    break;
                case "keyboard_setting":
                    // The default input method id, in package/service form, selects that
                    // keyboard's own settings activity for three known ids. Any other value,
                    // including null, opens the system input method settings.
                    String defaultInput = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                    LogUtils2.d(TAG, "defaultInput: " +defaultInput);
                    if("com.vivo.ai.ime/.main.IMEService".equals(defaultInput)){
                        intent.setComponent(new ComponentName("com.vivo.ai.ime",
                                "com.vivo.ai.ime.setting.activity.SettingsActivity"));
                    } else if ("com.sohu.inputmethod.sogou.vivo/.SogouIME".equals(defaultInput)) {
                        intent.setComponent(new ComponentName("com.sohu.inputmethod.sogou.vivo",
                               "com.sohu.inputmethod.settings.KeyboardSetting"));
                    } else if("com.baidu.input_vivo/.ImeVivoService".equals(defaultInput)){
                        intent.setComponent(new ComponentName("com.baidu.input_vivo",
                                "com.baidu.input.ImeSubConfigActivity"));
                    } else{
                        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                    }
                    // SINGLE_TOP is added on every keyboard branch, including the system fallback.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "hidden_button":
                    intent.setComponent(new ComponentName("com.vivo.capacitykeysettings",
                            "com.vivo.capacitykeysettings.CapacityKeySettingsActivity"));
                    break;
                case "bended_screen_light":
                    boolean isVirtualLightInstall = ExecutorStatus.isApplicationEnabled(appContext, "com.vivo.virtuallight");
                    if (isVirtualLightInstall) {
                        intent.setComponent(new ComponentName("com.vivo.virtuallight",
                                "com.vivo.virtuallight.ui.SettingActivity"));
                    } else {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_no_support_tips));
                        EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                        return;
                    }
                    break;
            }
        }

        // The session id and intent name feed the pull-event report at the end of the launch step.
        String sessionId = payloadMap.get("sessionId");
        String intentName = intentCommand.getIntent();
        notifyAgent2();
        // When ActivityFlagUtil asks for a new task, setFlags replaces any flags added in the
        // switch, such as SINGLE_TOP, with NEW_TASK alone.
        if (ActivityFlagUtil.shouldAddNewTask()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        boolean isStartSuccess = ActivityLauncher.startActivitySafely(appContext, intent);
        // On success, the stored reply is spoken and the float window hidden. On failure, a fixed
        // failure text is displayed and the reason "err_intent_start_failure" is sent.
        if (isStartSuccess) {
            EventDispatcher.getInstance().requestNlg(nlgText, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            nlgText = appContext.getString(R.string.setting_fail_tips);
            EventDispatcher.getInstance().requestDisplay(nlgText);
            EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
        }
        // The event is reported under the settings package name, whichever app owns the opened
        // page.
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intentName, isStartSuccess);
    }


    //打开教学相关页面
    private void openTeachingPage() {
        notifyAgent2();
        // When AgentFlags.isEnable is set, an app-download payload for the agent package is
        // dispatched instead of opening a page, and the command answers success.
        if (AgentFlags.isEnable) {
            PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppDownload("com.vivo.agent",
                    this.appContext.getString(R.string.jovi_title), false, this.appContext.getString(R.string.install_remind_agent)));
            EventDispatcher.getInstance().onRespone("success");
        } else {
            Intent intent = new Intent();
            // Relies on the pageName stored by handleCommand. With an empty name, nothing is
            // launched and no response is sent.
            if (!TextUtils.isEmpty(pageName)) {
                if (ActivityFlagUtil.shouldAddNewTask()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The square page only displays the stored reply, whereas the learning page below
                // speaks it.
                if ("command_squire".equals(pageName)) {
                    intent.setData(Uri.parse("agent://teaching/main"));
                    intent.putExtra("activity_type", "square_activity");
                    ActivityLauncher.startActivitySafely(appContext, intent);
                    EventDispatcher.getInstance().requestDisplay(nlgText);
                } else if ("jovi_learning".equals(pageName)) {
                    // 未登录，直接走登录
                    if (isLoggedIn()) {
                        intent.putExtra("activity_type", "command_activity");
                        intent.setData(Uri.parse("agent://teaching/mine"));
                        ActivityLauncher.startActivitySafely(appContext, intent);
                        EventDispatcher.getInstance().requestNlg(nlgText, true);
                    } else {
                        AccountUtils.openAccountMainScreen(AgentApplication.getContext());
                        EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.please_login_first), true);
                    }
                }
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                EventDispatcher.getInstance().onRespone("success");
            }
        }
    }

    /**
     * 判断用户是否已经登录
     */
    private boolean isLoggedIn() {
        return AccountUtils.isLoggedIn(appContext);
    }

    /**
     * Asks the provider through ContentResolver.call for the hide-entrance flag. A null bundle, a
     * missing key or any exception leaves the result false, so the entrance counts as shown.
     */
    private boolean isXSpaceEntranceHidden() {
        boolean isHide = false;
        try {
            Uri uri = Uri.parse("content://com.vivo.xspace.dataprovider");
            Bundle result = appContext.getContentResolver().call(
                    uri, "method_xspace_need_hide_xspace_entrance", null, null);
            if (result != null) {
                isHide = result.getBoolean("xspace_need_hide_entrance", false);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "error is :" + e.getMessage());
        }
        return isHide;
    }

    /**
     * Left empty: this handler acts only through handleCommand.
     */
    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {

    }
}
