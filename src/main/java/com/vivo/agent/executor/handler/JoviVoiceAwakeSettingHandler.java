/*
 * Handles a voice command to turn voice wake-up on or off, or to open its settings.
 * handleCommandWithPayload first ends any duplex or continuous-dialogue scene. On devices with
 * wake-up enhancement it parses the command JSON, stores the payload, NLG text and operation in
 * fields, and sets firstTimeState. It then runs handleWakeUpFlow, which launches the training or
 * settings screen and replies with speech, a switch card or both. decideFirstTimeState must run
 * before executeWakeUpAction, which branches on it. openWakeUpSettings replaces the shared intent
 * field, so flags and extras are applied only after that call.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.DeviceUtils2;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.LogUtils;
import com.vivo.agent.view.activities.WakeupSettingsActivity;

import java.util.Map;

public class JoviVoiceAwakeSettingHandler extends AbsSettingHandler {
    private final String tag = "VoiceWakeUpHandler";
    private String nlg;
    private String operation;
    /**
     * Rebuilt for each command by executeWakeUpAction and possibly swapped by openWakeUpSettings;
     * whichever instance is current at launch time is the one started.
     */
    private Intent intent;
    private SettingsSwitchCardData switchCard;
    private Map<String, String> params;
    private int firstTimeState = -1;//第一次点进来是否需要跳到声纹训练界面
    /**
     * Target switch state, passed to the switch card and, in the trained branch, to
     * ExecutorStatus.
     */
    private boolean wakeUpEnabled;

    public JoviVoiceAwakeSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {

    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {
        String wakeupMode = DeviceUtils2.getWakeupMode();
        // If either dialogue mode is on, the active scene is force-ended before anything else,
        // even on devices that then report the feature as missing.
        boolean enabled = SpeechManager.getInstance().isDuplexEnabled() || SpeechManager.getInstance().isContinuousDialogueEnabled();
        if (enabled) {
            SpeechManager.getInstance().endSceneForced(true);
        }
        LogUtils.i(tag, "VoiceWakeUpHandler:handleCommand " + wakeupMode);
        if (DeviceUtils2.isWakeupEnhanceSupported()) {
            this.params = payload;
            IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
            this.nlg = intentCommand.getNlg();
            this.operation = intentCommand.getPayload().get("operation");
            // Must precede handleWakeUpFlow, because executeWakeUpAction picks its branch from
            // firstTimeState.
            decideFirstTimeState();
            handleWakeUpFlow();
        } else {
            EventDispatcher.getInstance().requestDisplay(mContext.getResources().getString(R.string.voice_wakeup_no_exist));
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    private void handleWakeUpFlow() {
        notifyAgent2();
        executeWakeUpAction();
    }

    private void executeWakeUpAction() {
        intent = new Intent();

        // An empty or null operation skips the state checks: the settings page opens and the
        // server NLG is spoken.
        if (!TextUtils.isEmpty(operation)) {
            if (firstTimeState == -1) {
                LogUtils.i(tag, "wakeup isFirstTime flag is null !");
            } else if (firstTimeState == 0) {
                if ("close".equals(operation)) {
                    wakeUpEnabled = false;
                    nlg = mContext.getResources().getString(
                            R.string.voice_wakeup_close);
                    switchCard = new SettingsSwitchCardData(nlg, 16, wakeUpEnabled);
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    EventDispatcher.getInstance().requestCardView(switchCard, params);
                } else {
                    wakeUpEnabled = true;
                    if (DeviceUtils2.isVoiceprintSupported()) {
                        intent.putExtra("WakeUpWordHandler", "VoiceprintTrainingActivity");
                        intent.putExtra("launchType", firstTimeState);
                        intent.putExtra("path", "05");
                        intent.setComponent(new ComponentName("com.vivo.voicewakeup", "com.vivo.voicewakeup.activities.VoiceprintTrainingActivity"));
                        if (ActivityFlagUtil.needNewTaskFlag()) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        ActivityLauncher.startActivitySafely(mContext, intent);
                    } else {
                        // openWakeUpSettings creates a new intent, so the flag below must be set
                        // after this call.
                        openWakeUpSettings();
                        if (ActivityFlagUtil.needNewTaskFlag()) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        ActivityLauncher.startActivitySafely(mContext, intent);
                    }
                    EventDispatcher.getInstance().requestNlg(mContext.getResources().getString(R.string.select_wakeup_word_you_like), true);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    FullScreenStateHolder.getInstance().setEnabled(false);
                }
            } else if (firstTimeState == 1) {
                if (operation.equals("open")) {
                    wakeUpEnabled = true;
                } else if (operation.equals("close")) {
                    wakeUpEnabled = false;
                } else {
                    wakeUpEnabled = true;
                }
                openWakeUpSettings();
                intent.putExtra("VoiceWakeUpHandler", "SettingsMainActivity");
                intent.putExtra("VoiceWakeUpHandler", wakeUpEnabled);
                if (ActivityFlagUtil.needNewTaskFlag()) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ActivityLauncher.startActivitySafely(mContext, intent);
                ExecutorStatus.getInstance().setVoiceWakeup(wakeUpEnabled);
                switchCard = new SettingsSwitchCardData(nlg, 16, wakeUpEnabled);
                EventDispatcher.getInstance().requestNlg(nlg, true);
                EventDispatcher.getInstance().requestCardView(switchCard, params);
            } else {
                LogUtils.i(tag, "wakeup isFirstTime flag is not yes or no !");
            }
        } else {
            openWakeUpSettings();
            if (ActivityFlagUtil.needNewTaskFlag()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ActivityLauncher.startActivitySafely(mContext, intent);
            EventDispatcher.getInstance().requestNlg(nlg, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        }
        // Every branch, including the two that only log, ends here with a "success" reply.
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * Trained, or voiceprint unsupported, gives 1; supported but untrained gives 0. For example,
     * an untrained device with voiceprint support gets 0 and is sent to training.
     */
    private void decideFirstTimeState() {
        if (DeviceUtils2.isVoiceprintTrained() || !DeviceUtils2.isVoiceprintSupported()) {
            firstTimeState = 1;
        } else {
            firstTimeState = 0;
        }
    }

    /**
     * Chooses the separate wake-up app's settings activity when isSettingsSeparated(false) is
     * true, otherwise the in-app WakeupSettingsActivity. Both assign a new intent to the field.
     */
    private void openWakeUpSettings() {
        if (DeviceUtils2.isSettingsSeparated(false)) {
            LogUtils.d(tag, "new wakeup");
            intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.voicewakeup", "com.vivo.voicewakeup.activities.WakeupSettingsActivity"));
            intent.putExtra("path", "05");

        } else {
            intent = new Intent(mContext, WakeupSettingsActivity.class);

        }
    }
}
