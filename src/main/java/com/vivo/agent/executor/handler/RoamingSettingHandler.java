/*
 * Handles voice commands about data roaming. With no operation, or one other than open or close,
 * it opens the mobile network settings page. Closing applies at once, to the only inserted SIM or,
 * when there are two, to the default SIM. Opening first asks for confirmation with a selection
 * card and keeps the chosen SIM id in a static field, which the next command carrying "confirm"
 * uses to turn roaming on. Airplane mode stops every command, confirmations included.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.message.SIMInfoCache;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * 数据漫游处理
 */

public class RoamingSettingHandler extends AbsSettingHandler {
    /**
     * SIM id waiting for the user's confirmation to enable roaming; -1 means none. It is static so
     * it lasts until the confirm turn, and it is reset to -1 only after a confirmed change.
     */
    private static int pendingSimId = -1;

    public RoamingSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String payload) {
        LogUtils.i("DataRoamHandler", "HandleCommand: " + payload);
        Gson gson = new Gson();
        IntentCommand command = gson.fromJson(payload, IntentCommand.class);
        Map<String, String> map = command.getPayload();
        String operation = map.get("operation");
        String nlg = command.getNlg();
        String intent = command.getIntent();
        String sessionId = map.get("sessionId");
        // Null when no SIM is usable; the open and close branches treat null, one entry and two
        // entries separately.
        List<SIMInfoCache.SIMInfo> mSimList = SIMInfoCache.getInstance(appContext).getInsertedSIMList();
        // Checked before the confirm branch, so a reply given in airplane mode gets the airplane
        // message while pendingSimId stays set.
        if (ExecutorStatus.getInstance().isAirplaneModeEnabled()) {
            String airplaneAlert = appContext.getString(R.string.setting_in_airmode);
            EventDispatcher.getInstance().requestDisplay(airplaneAlert);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        if (map.containsKey("confirm")) {
            // The change applies only when a SIM id is pending, and "1" without one is answered as
            // a cancel. For example, after an open query stored SIM 1, confirm=1 writes roaming
            // value 1 for SIM 1 and then resets pendingSimId to -1.
            if (map.get("confirm").equals("1") && pendingSimId > -1) {
                ExecutorStatus.setRoamingData(pendingSimId, 1);
                nlg = appContext.getString(R.string.setting_roaming_isopen);
                showSwitchCard(nlg, 14, true);
                EventDispatcher.getInstance().requestNlg(nlg, true);
                EventDispatcher.getInstance().onRespone("success");
                pendingSimId = -1;
            } else {
                // Cancelling leaves pendingSimId unchanged.
                nlg = appContext.getString(R.string.setting_roaming_cancel);
                EventDispatcher.getInstance().requestDisplay(nlg);
                EventDispatcher.getInstance().onRespone("success");
            }
            return;
        }
        //简单命令直接拉起套餐与漫游界面
        if (TextUtils.isEmpty(operation)) {
            launchSettingsPage(sessionId, intent);
            nlg = appContext.getString(R.string.setting_open_roaming_tips);
            EventDispatcher.getInstance().requestNlg(nlg, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            //打开与关闭单独处理，直接修改设置。
            if (operation.equals("open")) {
                // isSimInserted tells apart a SIM that is present but not enabled from no SIM at
                // all, and each case gets its own message.
                if (mSimList == null) {
                    if (SIMInfoCache.getInstance(appContext).isSimInserted()) {
                        nlg = appContext.getString(R.string.setting_sim_no_enable);
                        EventDispatcher.getInstance().requestDisplay(nlg);
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        nlg = appContext.getString(R.string.setting_sim_no_insert);
                        EventDispatcher.getInstance().requestDisplay(nlg);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                } else if (mSimList.size() == 1) {
                    // A single SIM that is already roaming is only reported; otherwise its id is
                    // stored and the user is asked to confirm.
                    boolean isroaming_sim = SIMInfoCache.getInstance(appContext).getRoamingStatus(mSimList.get(0).mSimId);
                    if (!isroaming_sim) {
                        nlg = appContext.getString(R.string.setting_confirm_open_roaming);
                        pendingSimId = mSimList.get(0).mSimId;
                        String right_opening = appContext.getString(R.string.setting_comfirm_right_opening);
                        String cancel_str = appContext.getString(R.string.setting_command_cancel);
                        ExecutorStatus.getInstance().showSelectCard(intent, nlg, right_opening, cancel_str);
                        EventDispatcher.getInstance().onRespone("userinteraction");
                    } else {
                        nlg = appContext.getString(R.string.setting_roaming_isopen);
                        EventDispatcher.getInstance().requestNlg(nlg, true);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                        EventDispatcher.getInstance().onRespone("success");
                    }

                } else if (mSimList.size() == 2) {
                    // With two SIMs only the default SIM is checked, and its name goes into the
                    // confirmation text.
                    int simId = SIMInfoCache.getInstance(appContext).getDefaultSim();
                    boolean isRoaming = SIMInfoCache.getInstance(appContext).getRoamingStatus(simId);
                    String defaultSimName = SIMInfoCache.getInstance(appContext).getDefaultSimName(simId);
                    if (isRoaming) {
                        nlg = appContext.getString(R.string.setting_roaming_isopen);
                        EventDispatcher.getInstance().requestNlg(nlg, true);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        nlg = appContext.getString(R.string.setting_confirm_open_defalutroaming, defaultSimName);
                        pendingSimId = simId;
                        String right_opening = appContext.getString(R.string.setting_comfirm_right_opening);
                        String cancel_str = appContext.getString(R.string.setting_command_cancel);
                        ExecutorStatus.getInstance().showSelectCard(intent, nlg, right_opening, cancel_str);
                        EventDispatcher.getInstance().onRespone("userinteraction");
                    }
                }

            } else if (operation.equals("close")) {
                if (mSimList == null) {
                    if (SIMInfoCache.getInstance(appContext).isSimInserted()) {
                        nlg = appContext.getString(R.string.setting_sim_no_enable);
                        EventDispatcher.getInstance().requestDisplay(nlg);
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        nlg = appContext.getString(R.string.setting_sim_no_insert);
                        EventDispatcher.getInstance().requestDisplay(nlg);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                } else if (mSimList.size() == 1) {
                    // Closing needs no confirmation: value 0 is written for the SIM directly and
                    // an unchecked switch card is shown.
                    nlg = appContext.getString(R.string.setting_roaming_isclose);
                    ExecutorStatus.setRoamingData(mSimList.get(0).mSimId, 0);
                    showSwitchCard(nlg, 14, false);
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    EventDispatcher.getInstance().onRespone("success");
                } else if (mSimList.size() == 2) {
                    // With two SIMs, roaming is turned off only on the default SIM, whose name is
                    // put into the message.
                    int simId = SIMInfoCache.getInstance(appContext).getDefaultSim();
                    String defaultSimName = SIMInfoCache.getInstance(appContext).getDefaultSimName(simId);
                    nlg = appContext.getString(R.string.setting_close_defalutroaming, defaultSimName);
                    ExecutorStatus.setRoamingData(simId, 0);
                    showSwitchCard(nlg, 14, false);
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    EventDispatcher.getInstance().onRespone("success");
                }
            } else {
                //非open,close直接执行默认命令，与上述命令无区别
                nlg = appContext.getString(R.string.setting_open_roaming_tips);
                launchSettingsPage(sessionId, intent);
                EventDispatcher.getInstance().requestNlg(nlg, true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                EventDispatcher.getInstance().onRespone("success");
            }
        }
    }

    /**
     * Opens a settings page and reports the launch. With no inserted SIM list it uses the Settings
     * app's launch intent, otherwise the mobile network settings component. notifyAgent2 runs
     * first. CLEAR_TASK together with NEW_TASK starts the target in a fresh task. The pull event
     * records the launch result whether or not it succeeded.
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
     * Builds a switch card with no separate spoken line; every caller here passes type 14.
     */
    private void showSwitchCard(String text, int type, boolean checked) {
        SettingsSwitchCardData settingsSwitchCardData = new SettingsSwitchCardData(text, type, checked);
        EventDispatcher.getInstance().requestCardView(settingsSwitchCardData);
    }
}
