/*
 * Handles the power-key wakeup intent. When listening is forbidden it shows a toast and stops.
 * Otherwise it repairs a zero power-wakeup switch, copies the switch state into the channel
 * source, and may divert a finished wakeup to the AI key guide instead of waking. It then refuses
 * the wakeup when the feature is disallowed or when a proximity-covered, locked inner fold screen
 * is detected. Any other case goes on to the base class's handleWakeupAction.
 */
package com.vivo.agent.startchannelfactory.business;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.AgentFlags;
import com.vivo.agent.StartupLog;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.CustomManager;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.startchannelfactory.business.keybacker.KeyAndBackerCoreBusiness;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;

public class PowerWakeUpBusiness extends KeyAndBackerCoreBusiness {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile PowerWakeUpBusiness instance = null;

    public static PowerWakeUpBusiness getInstance() {
        if (instance == null) {
            synchronized (PowerWakeUpBusiness.class) {
                if (instance == null) {
                    instance = new PowerWakeUpBusiness();
                }
            }
        }
        return instance;
    }

    private PowerWakeUpBusiness() {
        super();
    }

    /**
     * Under the class lock, only clears callbacks; the instance reference is kept.
     */
    public static void release() {
        synchronized (PowerWakeUpBusiness.class) {
            if (instance != null) {
                instance.destroy();
            }
        }
    }

    private void destroy() {
        clearCallback();
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus channelStatus) {
        String action = intent.getAction();
        // Only the power-wakeup action is handled; any other action does nothing.
        switch (action){
            case "com.vivo.intent.action.WAKEUP_AGENT_BY_POWER":
                StartupLog.log("wakeup start -power-");
                // When isVoiceReady returns true, the wakeup ends with a toast chosen by
                // updateInstructionDialog, and the session times are left untouched.
                if (AppSettings.getInstance().isVoiceReady()) {
                    LogUtils2.e("PowerWakeUpBusiness", "forbid listening");
                    if (!AppSettings.getInstance().updateInstructionDialog()) {
                        Toast.makeText(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.forbid_listening_remind_no_permission), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.forbid_listening_remind), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                boolean showAiGuide = (boolean) AgentPreferences.getDefaultValue("ai_key_use_guide_show", true);
                LogUtils2.d("PowerWakeUpBusiness","mShowAIGUIDE: "+showAiGuide);
                // The switch state is copied into the channel source. A stored 0 is turned back on
                // in the background and reported as source 1; for example, state 2 becomes source
                // 2.
                if (!AgentFlags.enabled || showAiGuide) {
                    int state = AppSettings.getInstance().getPowerWakeupSwitch();
                    if (state == 0) {
                        LogUtils2.d("PowerWakeUpBusiness","异常情况，重开电源键唤醒开关！");
                        TaskExecutor.getInstance().postNormal(() -> enablePowerWakeupSwitch());
                        channelStatus.setSource(1);
                    } else {
                        channelStatus.setSource(state);
                    }
                }

                // The guide replaces the wakeup only when it is still pending, the channel check
                // passes, the channel is a finished wakeup and flip state is not 1; the times are
                // then reset and nothing else runs.
                if(showAiGuide && checkChannelStatus(channelStatus)){
                    if(channelStatus.isWakeup() && DeviceUtils.getFlipState() != 1){
                        if(channelStatus.isFinished()){
                            LogUtils2.i("PowerWakeUpBusiness","AgentService start AIKeyUseGuide Activity!");
                            showAiKeyUseGuide(AgentApplication.getContext(), "ai_key_use_guide_from_power_key");
                            AgentSessionInfo.setWakeTime(-1L);
                            AgentSessionInfo.setEndTime(-1L);
                            return;
                        }
                    }
                }
                // In flip state 1 the guide preference is committed as false, so later presses in
                // any state skip the guide.
                if (DeviceUtils.getFlipState() == 1) {
                    LogUtils2.i("PowerWakeUpBusiness","flip outside show, skip power guide");
                    AgentPreferences.commitDefaultValue("ai_key_use_guide_show", false);
                }
                // When feature 0 is not allowed, any current toast is replaced by the disabled tip
                // and the times are reset without waking.
                if (!CustomManager.getInstance().isFeatureAllowed(0)) {
                    LogUtils2.w("PowerWakeUpBusiness","menukey is disabled!");
                    ToastUtils.hideToast();
                    ToastUtils.showToast(AgentApplication.getContext(), AgentApplication.getContext().getResources().getString(R.string.custom_menukey_disable_tip), Toast.LENGTH_LONG);
                    AgentSessionInfo.setWakeTime(-1L);
                    AgentSessionInfo.setEndTime(-1L);
                } else {
                    LogUtils2.d("PowerWakeUpBusiness","power press, the proximityFlag is " + proximityMonitor.getProximityFlag());
                    // All four conditions must hold to skip the wakeup silently; with the
                    // proximity flag set but the keyguard unlocked, the wakeup still goes ahead.
                    if (proximityMonitor.getProximityFlag() && AppLaunchUtil2.isKeyguardLocked3(AgentApplication.getContext())
                            && DeviceUtils.isFoldInnerScreen() && !DeviceUtils.isFlip()) {
                        //内外屏不响应近距离事件的小窗逻辑
                        AgentSessionInfo.setWakeTime(-1L);
                        AgentSessionInfo.setEndTime(-1L);
                    } else {
                        handleWakeupAction(AgentApplication.getContext(), intent.getAction(),channelStatus);
                    }
                }
        }
    }

    /**
     * Updates both the system setting and the cached AppSettings value; it runs through postNormal
     * rather than inline in handleIntent.
     */
    private static void enablePowerWakeupSwitch() {
        Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_power_wakeup_switch", 1);
        AppSettings.getInstance().setPowerWakeupSwitch(1);
    }
}
