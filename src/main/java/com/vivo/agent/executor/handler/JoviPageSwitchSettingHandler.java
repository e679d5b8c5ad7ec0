/*
 * Carries out voice commands on do-not-disturb and several system switches: game and drive-mode
 * call handling, notification and broadcast options, Wi-Fi auto connect and screen recognition.
 * handleCommand parses the entity JSON and takes one of three routes in order. A confirm key
 * answers the do-not-disturb question, a number key picks a scene, and otherwise jovi_switch,
 * refined by jovi_child_page, names the switch to change. Each route speaks or displays text, may
 * show a card, may hide the small float window, and reports success, userinteraction or a failure
 * code to the agent. One private preferences file keeps two flags across calls: whether
 * do-not-disturb was ever confirmed, and whether the first-time refuse-call tip is still due.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.MultiUserManager;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.model.carddata.IntentChooseCardData;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.report.ReportParams;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class JoviPageSwitchSettingHandler extends AbsSettingHandler {

    /**
     * Reassigned from the same named file on every use, so it holds only the last handle fetched;
     * no method depends on it being set earlier.
     */
    private SharedPreferences preferences;

    /**
     * Name of the private preferences file that holds both the is_not_disturb_comfirm flag and the
     * refuse-call flag below.
     */
    private final String actionInfoPrefName = "app_settings_action_info";
    /**
     * Reads as true when absent; clearRefuseCall writes false once tipsone or tipsthree has been
     * chosen, so later requests get tipstwo or tipsfour.
     */
    private final String refuseInfoKey = "app_settings_jovi_refuse_info";
    public JoviPageSwitchSettingHandler(Context c) {
        super(c);
    }

    /**
     * All work runs inside one try, so malformed entity JSON ends in the setting failure text and
     * an nlu_data_error response; other exception types are not caught here.
     */
    @Override
    public void handleCommand(String entity) {
        LogUtils2.info("AbsSettingHandler", "HandleCommand: JoviSwitchHandler" + entity);
        Gson g = new Gson();
        IntentCommand intentCommand;
        try {
            intentCommand = g.fromJson(entity, IntentCommand.class);
            String nlg = intentCommand.getNlg();
            Map<String, String> payload = intentCommand.getPayload();
            String intent=intentCommand.getIntent();
            // Empty defaults keep the later checks working when the command has no payload. Values
            // read from a payload can still be null, which TextUtils.isEmpty also treats as empty.
            String sessionId="";
            String operation = "";
            String jovi_switch="";
            String jovi_child_page = "";
            if(payload!=null){
                sessionId=payload.get("sessionId");
                operation = payload.get("operation");
                jovi_switch = payload.get("jovi_switch");
                jovi_child_page = payload.get("jovi_child_page");
            }
            // switch_open is true only for an exact open; close, any other word, or a missing
            // operation all mean off.
            boolean switch_open = false;//默认关闭
            if (!TextUtils.isEmpty(operation) && "open".equals(operation)) {
                switch_open = true;
            }
            // A confirm value of 1 accepts do-not-disturb. The flag saved first makes later number
            // 1 requests skip the question and switch zen mode on directly.
            if (payload != null && payload.containsKey("confirm")) {
                if (payload.get("confirm").equals("1")) {
                    preferences = mContext.getSharedPreferences(actionInfoPrefName, Context.MODE_PRIVATE);
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("is_not_disturb_comfirm", true);
                        editor.apply();
                    }
                    // A failure to enable zen mode is only logged; the success text and card are
                    // still shown.
                    try {
                        ExecutorStatus.getInstance().setZenMode(true);
                    } catch (Exception e) {
                        LogUtils2.error("AbsSettingHandler", "", e);
                    }
                    EventDispatcher.getInstance()
                            .requestNlg(mContext.getString(R.string.setting_distrub_open_tips), true);
                    // Card type 11 is used on both do-not-disturb paths, here and in the number 1
                    // branch.
                    showSwitchCard(mContext.getString(R.string.setting_distrub_open_tips), 11, true);
                    //答案响应agent
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    // Any confirm value other than 1 cancels: the cancel text is displayed, the
                    // window hides after 500 ms, and the response is still success.
                    String nlgTips = mContext.getString(R.string.app_install_cancel_other);
                    EventDispatcher.getInstance().requestDisplay(nlgTips);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500,
                            true);
                    //答案响应agent
                    EventDispatcher.getInstance().onRespone("success");
                }
                // Returning here keeps a confirm reply from also running the number route or the
                // switch route below.
                return;
            } else if (payload != null && payload.containsKey("number")) {
                // An unparsable number stays 0 and falls to the error branch. The shift below is
                // applied only to a parsed number.
                int number = 0;
                boolean numberParsed = false;
                try {
                    number = Integer.parseInt(payload.get("number"));
                    numberParsed = true;
                } catch (Exception e) {
                    LogUtils2.error("AbsSettingHandler", "", e);
                }
                // For a non-system user a parsed 1 becomes 2 and a 2 becomes 3, so those users
                // cannot reach the do-not-disturb case. showIntentChooser likewise adds its first
                // item only for the system user.
                if (numberParsed && MultiUserManager.getInstance().isNonSystemUser()) {
                    number = number + 1;
                }
                // Case 1 is do-not-disturb. Without a saved confirmation it asks first and
                // responds userinteraction; once confirmed it enables zen mode at once.
                if (number == 1) {
                    preferences = mContext.getSharedPreferences(actionInfoPrefName, Context.MODE_PRIVATE);
                    boolean isNotDisturbComfirm = false;
                    if (preferences != null) {
                        isNotDisturbComfirm = preferences.getBoolean("is_not_disturb_comfirm", false);
                    }
                    if (!isNotDisturbComfirm) {
                        String sure = mContext.getString(R.string.setting_comfirm_right_open);
                        String cancel = mContext.getString(R.string.setting_command_cancel);
                        String nlgTips = mContext.getString(R.string.setting_no_disturb_tips);
                        // Shows the tip with confirm and cancel labels, tied to the current
                        // intent.
                        ExecutorStatus.getInstance().showSelectCard(intent, nlgTips, sure, cancel);
                        //答案响应agent
                        EventDispatcher.getInstance().onRespone("userinteraction");
                    } else {
                        ExecutorStatus.getInstance().setZenMode(true);
                        EventDispatcher.getInstance()
                                .requestNlg(mContext.getString(R.string.setting_distrub_open_tips), true);
                        showSwitchCard(mContext.getString(R.string.setting_distrub_open_tips), 11, true);
                        //答案响应agent
                        EventDispatcher.getInstance().onRespone("success");
                    }
                } else if (number == 2) {

                    // 检测是否安装游戏魔方，如果已安装，直接跳转
                    if (AppSelectUtil.isAppInstalled(mContext, "com.vivo.gamecube")) {
                        // When that package is installed the handler only opens it and stops: no
                        // setting changes, and the window hides at once (0 ms).
                        launchGameCube(sessionId, intent);

                        EventDispatcher.getInstance().requestNlg(mContext
                                .getString(R.string.setting_user_do_tips), true);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(
                                0, false);
                        //答案响应agent
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    String msgTips;
                    // The tip depends on two states. For example, with game do-not-disturb off and
                    // the refuse-call flag still true, this turns do-not-disturb on, picks
                    // tipsthree and clears the flag, so the same request later gets tipsfour.
                    if (ExecutorStatus.isGameDoNotDisturb()) {
                        if (isRefuseCallEnabled()) {
                            msgTips = mContext
                                    .getString(R.string.setting_refuse_call_game_tipsone);
                            clearRefuseCall();
                        } else {
                            msgTips = mContext
                                    .getString(R.string.setting_refuse_call_game_tipstwo);
                        }
                    } else {
                        ExecutorStatus.setSettingsEnable("game_do_not_disturb", true);
                        if (isRefuseCallEnabled()) {
                            msgTips = mContext
                                    .getString(R.string.setting_refuse_call_game_tipsthree);
                            clearRefuseCall();
                        } else {
                            msgTips = mContext
                                    .getString(R.string.setting_refuse_call_game_tipsfour);
                        }
                    }
                    // This branch enables refused calls whatever the operation said, unlike the
                    // auto_refuse_call switch route, which follows switch_open.
                    ExecutorStatus.setSettingsEnable("refused_call_enabled", true);
                    EventDispatcher.getInstance().requestNlg(msgTips, true);
                    // Card type 25 is shared with the gamemode child page of auto_refuse_call.
                    showSwitchCard(msgTips, 25, true);
                    //答案响应agent
                    EventDispatcher.getInstance().onRespone("success");
                } else if (number == 3) {
                    //当前机型是否支持车联模式，不支持直接返回
                    if (!ExecutorStatus.isCarModeSupported()) {
                        String noSupportTip = mContext.getString(R.string.setting_no_support_tips);
                        EventDispatcher.getInstance().requestDisplay(noSupportTip);
                        //答案响应agent
                        EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                        return;
                    }
                    // Opens the car-mode refuse-call screen; the spoken tip follows and the window
                    // hides immediately.
                    launchCarMode(sessionId, intent);

                    String nlgTips = mContext.getString(R.string.setting_refuse_call_choose_tipstwo);
                    EventDispatcher.getInstance().requestNlg(nlgTips, true);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    //答案响应agent
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    // Reached by any other value, including 0 when parsing failed, or a non-system
                    // user's 3 that became 4.
                    EventDispatcher.getInstance().requestDisplay(mContext.getString(R.string.msg_scene_error));
                    //答案响应agent
                    EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
                }
                // Every number outcome has already responded, so the switch route below must not
                // run.
                return;
            }
            // Besides rejecting a request with nothing to change, this keeps a null jovi_switch
            // out of the string switch, which would throw NullPointerException.
            if (TextUtils.isEmpty(jovi_switch)) {
                EventDispatcher.getInstance().requestDisplay(mContext.getString(R.string.setting_fail_tips));
                //答案响应agent
                EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
                return;
            }
            // Cases that break fall through to the shared tail after the switch, which speaks nlg,
            // hides the window and reports success; cases that return have already responded.
            switch (jovi_switch) {
                case "backstage_phone": {
                    // 检测是否安装游戏魔方，如果已安装，直接跳转
                    if (AppSelectUtil.isAppInstalled(mContext, "com.vivo.gamecube")) {
                        launchGameCube(sessionId, intent);
                        EventDispatcher.getInstance().requestNlg(mContext
                                .getString(R.string.setting_user_do_tips), true);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(
                                0, false);
                        //答案响应agent
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    // Opening background calls while game do-not-disturb is off also turns that
                    // mode on and replaces the spoken text; closing never touches do-not-disturb.
                    if (!ExecutorStatus.isGameDoNotDisturb() && switch_open) {
                        ExecutorStatus.setSettingsEnable("game_do_not_disturb", true);
                        nlg = mContext.getString(R.string.setting_open_callback_mode);
                    }
                    // The card below shows whichever nlg is current: the command's own text or the
                    // replacement.
                    ExecutorStatus.setSettingsEnable("background_call_enabled", switch_open);
                    showSwitchCard(nlg, 20, switch_open);
                }
                break;
                case "ban_auto_connect_wifi": {
                    // 检测是否安装游戏魔方，如果已安装，直接跳转
                    if (AppSelectUtil.isAppInstalled(mContext, "com.vivo.gamecube")) {
                        launchGameCube(sessionId, intent);
                        EventDispatcher.getInstance().requestNlg(mContext
                                .getString(R.string.setting_user_do_tips), true);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                        //答案响应agent
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    // Follows the same rule as backstage_phone: opening forces game do-not-disturb
                    // on and swaps the text.
                    if (!ExecutorStatus.isGameDoNotDisturb() && switch_open) {
                        ExecutorStatus.setSettingsEnable("game_do_not_disturb", true);
                        nlg = mContext.getString(R.string.setting_game_wificonnect_mode);
                    }
                    // switch_open is written to a disabled-style setting, so an open command sets
                    // game_wifi_connect_disabled to true.
                    ExecutorStatus.setSettingsEnable("game_wifi_connect_disabled", switch_open);
                    showSwitchCard(nlg, 21, switch_open);
                }
                break;
                case "auto_start": {
                    //当前机型是否支持车联模式，不支持直接返回
                    if (!ExecutorStatus.isCarModeSupported()) {
                        String noSupportTip = mContext.getString(R.string.setting_no_support_tips);
                        EventDispatcher.getInstance().requestDisplay(noSupportTip);
                        //答案响应agent
                        EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                        return;
                    }
                    // Each car-mode switch writes one setting and shows its own card type, from 22
                    // to 24.
                    ExecutorStatus.setSettingsEnable("drive_start_mode", switch_open);
                    showSwitchCard(nlg, 22, switch_open);
                }
                break;
                case "block_notice": {
                    //当前机型是否支持车联模式，不支持直接返回
                    if (!ExecutorStatus.isCarModeSupported()) {
                        String noSupportTip = mContext.getString(R.string.setting_no_support_tips);
                        EventDispatcher.getInstance().requestDisplay(noSupportTip);
                        //答案响应agent
                        EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                        return;
                    }
                    ExecutorStatus.setSettingsEnable("shield_notification_reminder_enabled", switch_open);
                    showSwitchCard(nlg, 23, switch_open);
                }
                break;
                case "phone_broadcast":{
                    //当前机型是否支持车联模式，不支持直接返回
                    if (!ExecutorStatus.isCarModeSupported()) {
                        String noSupportTip = mContext.getString(R.string.setting_no_support_tips);
                        EventDispatcher.getInstance().requestDisplay(noSupportTip);
                        //答案响应agent
                        EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                        return;
                    }
                    ExecutorStatus.setSettingsEnable("call_voice_broadcast_enabled",switch_open);
                    showSwitchCard(nlg, 24,switch_open);
                }
                break;
                case "auto_refuse_call": {
                    // With no child page the request is ambiguous. Opening shows a chooser and
                    // waits for the user; closing shows the update text and reports
                    // system_low_version.
                    if (TextUtils.isEmpty(jovi_child_page)) {
                        if (switch_open) {
                            showIntentChooser(intent);
                            //答案响应agent
                            EventDispatcher.getInstance().onRespone("userinteraction");
                        } else {
                            String updataTips = mContext.getString(R.string.setting_updata_wait_tips);
                            EventDispatcher.getInstance().requestDisplay(updataTips);
                            //答案响应agent
                            EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                        }
                        return;
                    } else if ("gamemode".equals(jovi_child_page)) {
                        // 检测是否安装游戏魔方，如果已安装，直接跳转
                        if (AppSelectUtil.isAppInstalled(mContext, "com.vivo.gamecube")) {
                            launchGameCube(sessionId, intent);
                            EventDispatcher.getInstance().requestNlg(mContext
                                    .getString(R.string.setting_user_do_tips), true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(
                                    0, false);
                            //答案响应agent
                            EventDispatcher.getInstance().onRespone("success");
                            return;
                        }
                        // Both checks read do-not-disturb before the second block turns it on, so
                        // at most one of them runs. With switch_open false neither runs, and the
                        // command's own nlg is kept.
                        if (ExecutorStatus.isGameDoNotDisturb() && switch_open) {
                            if (isRefuseCallEnabled()) {
                                nlg = mContext
                                        .getString(R.string.setting_refuse_call_game_tipsone);
                                clearRefuseCall();
                            } else {
                                nlg = mContext
                                        .getString(R.string.setting_refuse_call_game_tipstwo);
                            }
                        }

                        if (!ExecutorStatus.isGameDoNotDisturb() && switch_open) {
                            ExecutorStatus.setSettingsEnable("game_do_not_disturb", true);
                            if (isRefuseCallEnabled()) {
                                nlg = mContext
                                        .getString(R.string.setting_refuse_call_game_tipsthree);
                                clearRefuseCall();
                            } else {
                                nlg = mContext
                                        .getString(R.string.setting_refuse_call_game_tipsfour);
                            }
                        }
                        // Unlike the number 2 branch, this writes switch_open, so a close command
                        // turns refused calls off.
                        ExecutorStatus.setSettingsEnable("refused_call_enabled", switch_open);
                        showSwitchCard(nlg, 25, switch_open);

                    } else if ("carmode".equals(jovi_child_page)) {
                        //当前机型是否支持车联模式，不支持直接返回
                        if (!ExecutorStatus.isCarModeSupported()) {
                            String noSupportTip = mContext.getString(R.string.setting_no_support_tips);
                            EventDispatcher.getInstance().requestDisplay(noSupportTip);
                            //答案响应agent
                            EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                            return;
                        }
                        // This case breaks rather than returns, so the shared tail after the
                        // switch also runs: it requests nlg as speech, hides the window at 0 ms
                        // and reports success.
                        launchCarMode(sessionId, intent);
                        EventDispatcher.getInstance().requestContentDisplay(nlg);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500,
                                true);
                    } else {
                        // Any child page other than gamemode or carmode is handled like a missing
                        // one.
                        if (switch_open) {
                            showIntentChooser(intent);
                            //答案响应agent
                            EventDispatcher.getInstance().onRespone("userinteraction");
                        } else {
                            String updataTips = mContext.getString(R.string.setting_updata_wait_tips);
                            EventDispatcher.getInstance().requestDisplay(updataTips);
                            //答案响应agent
                            EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                        }
                        return;
                    }
                }
                break;
                case "overall_switch": {
                    // Only these two child pages change a setting. Both keep the window for 6000
                    // ms and return, so the shared tail does not respond a second time.
                    if ("AI_screen_identification".equals(jovi_child_page)) {
                        ExecutorStatus.setSettingsEnable("vtouch_switch", switch_open);
                        showSwitchCard(nlg, 26, switch_open);
                        EventDispatcher.getInstance().requestNlg(nlg, true);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(6000, false);
                        //答案响应agent
                        EventDispatcher.getInstance().onRespone("success");

                    } else if ("AI_scene".equals(jovi_child_page)) {
                        ExecutorStatus.setSettingsEnable("status_bar_ai_enable", switch_open);
                        showSwitchCard(nlg, 27, switch_open);
                        EventDispatcher.getInstance().requestNlg(nlg, true);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(6000, false);
                        //答案响应agent
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        // An unknown child page under overall_switch changes nothing and reports
                        // nlu_data_error.
                        EventDispatcher.getInstance().requestDisplay(mContext.getString(R.string.setting_fail_tips));
                        //答案响应agent
                        EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
                    }
                    return;
                }
                // An unrecognized jovi_switch changes no setting but still reaches the tail and is
                // reported as success.
                default:
            }
            // Shared tail for the cases that break. It speaks the current nlg, which those cases
            // may have replaced, then hides the window at once.
            EventDispatcher.getInstance().requestNlg(nlg, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            //答案响应agent
            EventDispatcher.getInstance().onRespone("success");
        } catch (JsonSyntaxException e) {
            LogUtils2.error("AbsSettingHandler", "", e);
            EventDispatcher.getInstance().requestDisplay(mContext.getString(R.string.setting_fail_tips));
            //答案响应agent
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
        }
    }

    @Override
    public void handleCommandWithPayload(String entity, Map<String, String> playload) {

    }

    /**
     * Sends the card without a report map, unlike showIntentChooser.
     */
    private void showSwitchCard(String nlg, int cardType, boolean switch_open) {
        SettingsSwitchCardData switchCardData = new SettingsSwitchCardData(nlg, cardType, switch_open);
        EventDispatcher.getInstance().requestCardView(switchCardData);
    }


    /**
     * Prefers the first package when it is installed and falls back to the second; the activity
     * class name is the same for both. notifyAgent2 runs before the launch, and the report records
     * whether the launch started.
     */
    private void launchCarMode(String sessionId,String intent) {
        notifyAgent2();
        Intent intentCarMode = new Intent();
        String carModePackage = AppSelectUtil.isAppInstalled(mContext,
                "com.vivo.assistant") ? "com.vivo.assistant" : "com.vivo.carmode";
        intentCarMode.setComponent(new ComponentName(carModePackage, "com.vivo.carmode.DriveSettings$AutoRefuseCallsActivity"));
        // CLEAR_TASK together with NEW_TASK starts the target in a fresh task and discards any
        // activities already in it.
        intentCarMode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean isStart= ActivityLauncher.startActivitySafely(mContext, intentCarMode);
        //上报拉起应用是否成功
        DataReportUtil.getInstance().reportPullEvent("com.android.settings","app",sessionId,"2",intent,isStart);
    }

    /**
     * Builds the refuse-call choices twice in the same order, once as a JSON array for the report
     * map and once as card items, so both lists index the same entries.
     */
    private void showIntentChooser(String intent) {
        Map<String, String> map = ReportParams.CardParams
                .buildCardWithListType(intent, "com.android.settings", "", 0, "", "", 0);
        JSONArray selectContent = new JSONArray();
        List<IntentChooseCardData.IntentChooseItemData> mIntentChooseList = new ArrayList<>();

        // Non-system users get only the last two items, matching the +1 shift applied to their
        // number replies.
        if (MultiUserManager.getInstance().isSystemUser()) {
            String allSelect = mContext.getString(R.string.setting_refuse_call_tipsone);
            selectContent.put(allSelect);
            mIntentChooseList.add(
                    new IntentChooseCardData.IntentChooseItemData("com.android.settings", allSelect));
        }
        String finallySelect = mContext.getString(R.string.setting_refuse_call_tipstwo);
        selectContent.put(finallySelect);
        mIntentChooseList
                .add(new IntentChooseCardData.IntentChooseItemData("com.android.settings", finallySelect));
        String alwaysSelect = mContext.getString(R.string.setting_refuse_call_tipsthree);
        selectContent.put(alwaysSelect);
        mIntentChooseList
                .add(new IntentChooseCardData.IntentChooseItemData("com.android.settings", alwaysSelect));
        // listlen comes from the array just built; for example, 3 entries give the string 3, and a
        // non-system user gets 2.
        map.put("list_content", selectContent.toString());
        map.put("listlen", selectContent.length() + "");
        String nlgTips = mContext.getString(R.string.app_intent_choose_tips);
        IntentChooseCardData intentCardData = new IntentChooseCardData(nlgTips, 1, mIntentChooseList);
        EventDispatcher.getInstance().requestNlg(nlgTips, true);
        LogUtils2.info("AbsSettingHandler", "onDataLoaded:mIntentChooseCardData: " + intentCardData);
        EventDispatcher.getInstance().requestCardView(intentCardData, map);
    }

    /**
     * Returns true when the key was never written or preferences is null, so the first game
     * refuse-call request gets tipsone or tipsthree; clearRefuseCall makes it false from then on.
     */
    private boolean isRefuseCallEnabled() {
        boolean reuseCalled = true;
        preferences = mContext.getSharedPreferences(actionInfoPrefName, Context.MODE_PRIVATE);
        if (preferences != null) {
            reuseCalled = preferences.getBoolean(refuseInfoKey, true);
        }
        return reuseCalled;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following isRefuseCallEnabled already sees false.
     */
    private void clearRefuseCall() {
        preferences = mContext.getSharedPreferences(actionInfoPrefName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(refuseInfoKey, false);
            editor.apply();
        }
    }

    /**
     * Uses the same flags and reporting as launchCarMode, but with one fixed component; the
     * report's success flag is whatever the launcher returned.
     */
    private void launchGameCube(String sessionId, String intent) {
        notifyAgent2();
        Intent intent1 = new Intent();
        intent1.setComponent(new ComponentName("com.vivo.gamecube",
                "com.vivo.gamecube.GameCubeMainActivity"));
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean isStart=ActivityLauncher.startActivitySafely(mContext, intent1);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings","app",sessionId,"2",intent,isStart);
    }
}
