/*
 * Maps an incoming intent action string to the singleton business handler for that start channel,
 * and resetAll releases those handlers. createChannel first clears the session wakeup code; a few
 * actions then set it again ("06" or "07") before their handler is chosen. Unlisted actions, plus
 * wakeup_by_self and SMARTLOCK_WAKE, yield null, so callers must check the result. resetAll calls
 * each handler class's static release or destroy method in turn.
 */
package com.vivo.agent.startchannelfactory;

import com.vivo.agent.StartupLog;
import com.vivo.agent.asr.utils.LogUtil;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.startchannelfactory.business.AiKeyBusiness;
import com.vivo.agent.startchannelfactory.business.AiLongPrepareBusiness;
import com.vivo.agent.startchannelfactory.business.AppWakeUpBusiness;
import com.vivo.agent.startchannelfactory.business.BackerWakeUpBusiness;
import com.vivo.agent.startchannelfactory.business.FindPhoneBusiness;
import com.vivo.agent.startchannelfactory.business.HeadsetBusiness;
import com.vivo.agent.startchannelfactory.business.PowerGuideBusiness;
import com.vivo.agent.startchannelfactory.business.PowerWakeUpBusiness;
import com.vivo.agent.startchannelfactory.business.PushBusiness;
import com.vivo.agent.startchannelfactory.business.SlipUpWakeUpBusiness;
import com.vivo.agent.startchannelfactory.business.SmartLockBusiness;
import com.vivo.agent.startchannelfactory.business.TimeSceneBusiness;
import com.vivo.agent.startchannelfactory.business.TtsServiceBusiness;
import com.vivo.agent.startchannelfactory.business.VoiceCommandBusiness;
import com.vivo.agent.startchannelfactory.business.VoiceWakeupBusiness;
import com.vivo.agent.startchannelfactory.business.WakeupStartOnlyBusiness;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;

public class ChannelFactory {
    /**
     * action must not be null: a Java switch on a null String throws NullPointerException.
     */
    public static BaseBusiness createChannel(String action) {
        // Clearing first keeps a code set by an earlier call from carrying over to an action that
        // sets none.
        AgentSessionInfo.setWakeupCode("");
        BaseBusiness business = null;
        switch (action) {
            case "com.vivo.agent.action.wakeup_start_only":
                business = WakeupStartOnlyBusiness.getInstance();
                break;
            case "com.vivo.agent.action.wakeup_by_voice":
                StartupLog.log("wakeup start -VOICE-");
                // The debug log line is written only when both LogUtil.isRoot() and LogUtil.DEBUG
                // are true.
                if (LogUtil.isRoot() && LogUtil.DEBUG) LogUtil.d("voicetest", "get voice wake up intent ");
                business = VoiceWakeupBusiness.getInstance();
                break;
            case "com.vivo.intent.action.WAKEUP_AGENT_BY_POWER":
                business = PowerWakeUpBusiness.getInstance();
                break;
            case "com.vivo.intent.action.WAKEUP_AGENT_BY_BACKSTAGE":
                business = BackerWakeUpBusiness.getInstance();
                break;
            case "com.vivo.intent.action.WAKEUP_AGENT_BY_SLIP_UP":
                business = SlipUpWakeUpBusiness.getInstance();
                break;
            // No break here: this case sets wakeup code "06" and then falls into the next case, so
            // both actions get AppWakeUpBusiness, but only this one carries the code.
            case "com.vivo.intent.action_WAKE_UP_BY_JOVI_FLOAT":
                AgentSessionInfo.setWakeupCode("06");
            case "com.vivo.intent.action_WAKE_UP_AGENT":
                business = AppWakeUpBusiness.getInstance();
                break;
            case "com.vivo.agent.action.find_phone":
                business = FindPhoneBusiness.getInstance();
                break;
            // Both the key long-press action and the key settings action share AiKeyBusiness.
            case "vivo.intent.action.JOVI_KEY_LONG_PRESS":
            case "vivo.settings.JOVI_KEY_SETTINGS_ACTION":
                business = AiKeyBusiness.getInstance();
                break;
            // Both actions set wakeup code "07" before taking HeadsetBusiness.
            case "vivo.intent.action.HEADSETHOOK_KEY_LONG_PRESS":
            case "android.intent.action.VOICE_COMMAND":
                AgentSessionInfo.setWakeupCode("07");
                business = HeadsetBusiness.getInstance();
                break;
            // All eight reminder actions share TimeSceneBusiness.
            case "com.vivo.agent.action.remind_bluetooth_mission":
            case "com.vivo.agent.action.remind_wifi_mission":
            case "com.vivo.agent.action.remind_time_mission":
            case "com.vivo.agent.action.remind_arrivehome_mission":
            case "com.vivo.agent.action.remind_leavehome_mission":
            case "com.vivo.agent.action.remind_leavecompany_mission":
            case "com.vivo.agent.action.remind_arrivecompany_mission":
            case "com.vivo.agent.action.remind_timeboot_mission":
                business = TimeSceneBusiness.getInstance();
                break;
            case "com.vivo.intent.action.WAKEUP_AGENT_BY_THIRDPARTY":
                business = VoiceCommandBusiness.getInstance();
                break;
            case "com.vivo.agent.action.push.CONTENT_CLICK":
            case "com.vivo.agent.action.vpush.CONTENT_CLICK":
                business = PushBusiness.getInstance();
                break;
            case "vivo.intent.action.JOVI_KEY_LONG_PREPARE":
                business = AiLongPrepareBusiness.getInstance();
                break;
            case "com.vivo.intent.action.POWER_KEY_GUIDE":
                business = PowerGuideBusiness.getInstance();
                break;
            case "com.vivo.intent.action.SMARTLOCK_CONNECT":
            case "com.vivo.intent.action.SMARTLOCK_DISCONNECT":
                business = SmartLockBusiness.getInstance();
                break;
            case "com.vivo.intent.action.JOVI_TTS_SERVICE":
                business = TtsServiceBusiness.getInstance();
                break;
            // These two actions reach default and return null, the same as any unlisted action.
            case "com.vivo.agent.action.wakeup_by_self":
            case "com.vivo.intent.action.SMARTLOCK_WAKE":
            default:
                break;
        }
        // Null when no case chose a handler.
        return business;
    }

    /**
     * Calls the static release or destroy method of each handler class that createChannel can
     * return, in a fixed order.
     */
    public static void resetAll() {
        VoiceWakeupBusiness.release();
        FindPhoneBusiness.destroy();
        AiKeyBusiness.release();
        HeadsetBusiness.destroy();
        SmartLockBusiness.release();
        AppWakeUpBusiness.destroy();
        WakeupStartOnlyBusiness.release();
        PowerWakeUpBusiness.release();
        BackerWakeUpBusiness.destroy();
        HeadsetBusiness.destroy();
        SlipUpWakeUpBusiness.destroy();
        TtsServiceBusiness.destroy();
        TimeSceneBusiness.release();
        AiLongPrepareBusiness.release();
        PowerGuideBusiness.release();
        VoiceCommandBusiness.release();
        PushBusiness.destroy();
    }
}
