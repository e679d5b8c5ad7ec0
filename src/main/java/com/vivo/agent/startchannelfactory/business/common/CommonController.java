/*
 * Decides whether a wake-up intent may go on to start the agent, and relays key state while the
 * key-use guide is open. checkWakeupIntent runs its checks in a fixed order and returns false at
 * the first one that blocks: the settings flag, the visible guide, the silent playground state
 * while no chat view shows, and then do-not-disturb focus mode for actions that map to a report
 * source. getWakeupSource turns the intent action into the source code used in that report.
 * sendKeyStatusBroadcast forwards key actions through a local broadcast and posts a long vibration
 * for the key long-press.
 */
package com.vivo.agent.startchannelfactory.business.common;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.FbeAdaptManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.custom.FeatureConfig;

import java.util.HashMap;
import java.util.Map;

public class CommonController {

    private static final String TAG = "CommonController";


    /**
     * Returns true only when every check passes. Each false branch does its own side work (screen
     * wakeup and refresh, broadcast, toast or report), so a caller only has to stop on false.
     */
    public boolean checkWakeupIntent(Intent intent) {
        // When the flag is not set the intent is not handled, but the screen-wakeup call and the
        // throttled refresh still run.
        if (!AppSettings.getInstance().isFlagChecked()) {
            AppLaunchUtil2.handleScreenWakeup(1, false);
            FbeAdaptManager.getInstance().throttledRefresh();
            return false;
        }
        String action = intent.getAction();
        LogUtils2.debug(TAG, "action = "+action);
        if (FeatureConfig.getInstance().getVisible()) {
            //当前AIUseGuide已经处于显示状态，只转发按键状态后直接返回
            String keyEvent = intent.getStringExtra("keyEvent");
            LogUtils2.debug(TAG, "keyEvent = " + keyEvent);
            sendKeyStatusBroadcast(action, keyEvent);
            LogUtils2.info(TAG, "in AIUseGuide, AgentService return directly.");
            return false;
        }

        // Blocks only when no chat view is shown and the playground reports silent; an already
        // open chat view lets the wake-up through.
        if (!ChatViewStatusManager.getInstance().isShowFlag() && PlaygroundDataManager.getInstance().isSilent()) {
            LogUtils2.debug(TAG, "xiaoV game park forbidden");
            if (!TextUtils.equals(action, "com.vivo.agent.action.wakeup_start_only")) {
                // 部分语音唤醒不提示
                ToastUtils.showToast(AgentApplication.getContext(),
                        AgentApplication.getContext().getString(R.string.game_forbidden_float_window), 2000);
            }
            return false;
        }

        // An empty source means the action is not in the mapped list, so unmapped actions skip the
        // focus-mode check and pass. Example: the voice-wakeup action with is_tws true yields
        // 15_tws, and in focus mode that source is reported with type awake before false is
        // returned.
        String source = getWakeupSource(intent);
        if(!TextUtils.isEmpty(source) && SpecialStateBaseUtil.isDoNotDisturbFocusMode()) {
            LogUtils2.info(TAG, "absorbed mode state is true!");
            // Only type and source carry values in this report; drooping and intent are sent as
            // empty strings.
            Map<String, String> action3Attrs = new HashMap<>();
            action3Attrs.put("type", "awake");
            action3Attrs.put("source", source );
            action3Attrs.put("drooping", "");
            action3Attrs.put("intent", "");
            DataReportUtil.getInstance().scheduleReport("032|10006", action3Attrs);
            return false;
        }
        return true;
    }

    /**
     * Maps each known action to a numbered source code, and any other action keeps the empty
     * default. The settings action and the key long-press share 00_aiKey.
     */
    private String getWakeupSource(Intent intent) {
        String source = "";
        switch (intent.getAction()) {
            case "vivo.settings.JOVI_KEY_SETTINGS_ACTION":
            case "vivo.intent.action.JOVI_KEY_LONG_PRESS":
                source = "00_aiKey";
                break;
            case "vivo.intent.action.HEADSETHOOK_KEY_LONG_PRESS":
                source = "01_handset_longpress";
                break;
            case "android.intent.action.VOICE_COMMAND":
                source = "02_bluetooth";
                break;
            case "com.vivo.intent.action.WAKEUP_AGENT_BY_SLIP_UP":
                source = "11_slip_up";
                break;
            case "com.vivo.intent.action_WAKE_UP_BY_JOVI_FLOAT":
                source = "12_jovi_icon";
                break;
            case "com.vivo.agent.action.wakeup_by_voice":
                // The voice action is split by the is_tws extra, which defaults to false, so an
                // intent without that extra reports 03_voice.
                source = intent.getBooleanExtra("is_tws", false) ? "15_tws" : "03_voice";
                break;
            case "com.vivo.intent.action_WAKE_UP_AGENT":
                source = "06_ai_recognition";
                break;
            case "com.vivo.intent.action.WAKEUP_AGENT_BY_POWER":
                source = "10_power";
                break;
            case "com.vivo.intent.action.WAKEUP_AGENT_BY_BACKSTAGE":
                source = "09_backer";
                break;
        }
        return source;
    }

    private void sendKeyStatusBroadcast(String action, String keyEvent) {
        // Only the key long-press gets the vibration, and it is posted to the executor so the
        // caller does not wait on it.
        if ("vivo.intent.action.JOVI_KEY_LONG_PRESS".equals(action)) {
            TaskExecutor.getInstance().postNormal(() -> wakeAgentService());
        }

        // Three actions are forwarded. The power action is sent without the keyevent extra, so
        // receivers must allow that extra to be absent.
        if ("vivo.settings.JOVI_KEY_SETTINGS_ACTION".equals(action)
                || "vivo.intent.action.JOVI_KEY_LONG_PRESS".equals(action)
                || "com.vivo.intent.action.WAKEUP_AGENT_BY_POWER".equals(action)) {
            Intent sendKeyEventIntent = new Intent("com.vivo.agent.ai_key_status_action");
            sendKeyEventIntent.putExtra("action", action);
            if (!"com.vivo.intent.action.WAKEUP_AGENT_BY_POWER".equals(action)) {
                sendKeyEventIntent.putExtra("keyevent", keyEvent);
            }
            // Sent through LocalBroadcastManager, so only receivers registered with this process's
            // local manager see it.
            LocalBroadcastManager.getInstance(AgentApplication.getContext()).sendBroadcast(sendKeyEventIntent);
        }
    }

    private static void wakeAgentService() {
        AppLaunchUtil2.vibrateLong(AgentApplication.getContext());
    }

}
