/*
 * Handles a voice command to change the wake word. If enhanced wakeup is supported, it opens
 * either voiceprint training or the wakeup settings page, depending on voiceprint support, passing
 * the requested word along. It then speaks the nlg, hides the minimized float window and reports
 * success. Without enhanced wakeup it opens the engine settings and shows a tip. The intent field
 * is shared across calls: startVoiceprintTraining or selectWakeupSettingsIntent builds it, then
 * launchWithType or startWakeupSettings adds extras and starts it.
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
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;
import com.vivo.agent.view.activities.WakeupSettingsActivity;

import java.util.Map;

public class ModifyJoviVoiceAwakeSettingHandler extends AbsSettingHandler {
    private final String tag = "WakeUpWordHandler";
    /**
     * Rebuilt on every launch path, so extras from an earlier command do not carry over.
     */
    private Intent intent;

    public ModifyJoviVoiceAwakeSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.i("WakeUpWordHandler", "HandleCommand:" + tag);
        if (DeviceUtils2.isWakeupEnhanceSupported()) {
            IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
            String nlg = intentCommand.getNlg();
            // wakeWord stays null when the payload lacks "awake_word"; the empty check in
            // startVoiceprintTraining handles that.
            wakeWord = intentCommand.getPayload().get("awake_word");
            if (DeviceUtils2.isVoiceprintSupported()) {
                startVoiceprintTraining();
            } else {
                startWakeupSettings();
            }
            // Both launch helpers start their activity before the nlg is requested and the float
            // window is hidden.
            EventDispatcher.getInstance().requestNlg(nlg, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            intent = EngineSettingsMainActivity.createIntent(appContext);
            if (ActivityFlagUtil.isNewTaskNeeded()) {
                // setFlags replaces any flags already on the intent. It is applied only when
                // ActivityFlagUtil says a new task is needed, since the start uses the application
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ActivityLauncher.startActivitySafely(appContext, intent);
            EventDispatcher.getInstance().requestDisplay(appContext.getResources().getString(com.vivo.agent.R.string.voice_wakeup_no_exist));
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    private void startVoiceprintTraining() {
        notifyAgent2();
        // Targets an explicit activity in the com.vivo.voicewakeup package. The word and path
        // extras are added before branching, so both branches send them.
        intent = new Intent("vivo.intent.action.wakeup.VOICEPRINT_TRAINING");
        intent.putExtra("WakeUpWordHandler", "VoiceprintTrainingActivity");
        intent.setComponent(new ComponentName("com.vivo.voicewakeup",
                "com.vivo.voicewakeup.activities.VoiceprintTrainingActivity"));
        intent.putExtra("WakeUpWord", wakeWord);
        intent.putExtra("path", "05");
        if (!TextUtils.isEmpty(wakeWord)) {
            // The word is compared with localized string resources, so the match depends on the
            // current locale. The two xiaov forms give type 0, the three Jovi forms give type 1,
            // and any other word also falls back to type 0.
            if(wakeWord.equals(appContext.getResources().getString(R.string.big_xiaov)) || wakeWord.equals(appContext.getResources().getString(R.string.small_xiaov))) {
                launchWithType(0);
            } else if (wakeWord.equals(appContext.getResources().getString(R.string.eng_null_jovi)) || wakeWord.equals(appContext.getResources().getString(R.string.eng_jovi)) || wakeWord.equals(appContext.getResources().getString(R.string.chn_jovi))){
                launchWithType(1);
            } else {
                launchWithType(0);
            }
        } else {
            // With no requested word, launchType is 3 only when care mode is both supported and
            // reports status 1; otherwise it is 0. The index comes from the device's current
            // wake-word type instead of from the command.
            if (DeviceUtils2.isCareModeSupported()
                    && DeviceUtils2.getCareModeStatus() == 1) {
                intent.putExtra("launchType", 3);
            } else {
                intent.putExtra("launchType", 0);
            }
            int wakeupWordIndex = DeviceUtils2.getWakeupWordType();
            intent.putExtra("key_wakeupword_index",wakeupWordIndex);
            if (ActivityFlagUtil.isNewTaskNeeded()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ActivityLauncher.startActivitySafely(appContext, intent);
        }
    }

    /**
     * selectWakeupSettingsIntent must run first, because it replaces the intent field. Extras put
     * before it would be lost.
     */
    private void startWakeupSettings() {
        notifyAgent2();
        selectWakeupSettingsIntent();
        intent.putExtra("VoiceWakeUpHandler", "WakeupSettingsActivity");
        intent.putExtra("WakeUpWord", wakeWord);
        intent.putExtra("path", "05");
        if (ActivityFlagUtil.isNewTaskNeeded()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(appContext, intent);
    }

    private void launchWithType(int type) {
        intent.putExtra("key_wakeupword_type", type);

        int index;
        // Maps type to index: 2 gives -1, -1 gives 0, and any other value passes through, so type
        // 1 gives index 1. launchType is always 1 on this path.
        if(type == 2) {
            index = -1;
        } else if (type == -1) {
            index = 0;
        } else {
            index = type;
        }
        intent.putExtra("launchType", 1);
        intent.putExtra("key_wakeupword_index", index);
        if (ActivityFlagUtil.isNewTaskNeeded()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(appContext, intent);
    }
/**
     * 可能用老的唤醒页面，这里需要适配
     */
    private void selectWakeupSettingsIntent() {
        // When settings are separated, an explicit component in the com.vivo.voicewakeup package
        // is used. Otherwise the in-app WakeupSettingsActivity is used.
        if (DeviceUtils2.isSettingsSeparated(false)) {
            LogUtils2.d(tag, "new wakeup");
            intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.voicewakeup",
                    "com.vivo.voicewakeup.activities.WakeupSettingsActivity"));
        } else {
            intent = new Intent(appContext, WakeupSettingsActivity.class);
        }
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {
    }

    /**
     * Written only on the enhanced-wakeup path of handleCommand, and read by both launch helpers
     * as the "WakeUpWord" extra.
     */
    private String wakeWord;
}
