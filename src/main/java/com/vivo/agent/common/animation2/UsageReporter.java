/*
 * Gathers the assistant's feature switches and settings into a map and hands it to DataReportUtil
 * as one scheduled event. reportOncePerDay is the gated entry point: it compares today's local
 * date with the date stored under reportTime and calls reportUsage only when they differ. Most
 * boolean settings are sent as "1" or "0"; a few are passed through as stored strings or numbers.
 */
package com.vivo.agent.common.animation2;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.agent.AgentFlags;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.DeviceUtils2;
import com.vivo.agent.base.util.PackageConstants;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.executor.screen.ScreenTtsSpUtil;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @description: 功能开关汇报类
 */
public class UsageReporter {
    /**
     * The stored default "-1" never equals a yyyyMMdd date, so the first call always reports. The
     * new date is written before reportUsage runs, so an exception during collection still marks
     * the day as done.
     */
    public static void reportOncePerDay() {
        String date = new SimpleDateFormat("yyyyMMdd")
                .format(new Date(System.currentTimeMillis()));
        String reportTime = (String) AgentPreferences.getDefaultValue("reportTime", "-1");
        if (!TextUtils.equals(date, reportTime)) {
            AgentPreferences.putDefaultValue("reportTime", (Object) date);
            reportUsage();
        }
    }

    public static void reportUsage() {
        Map params = new HashMap<>();
        String longPressKetFunction = AppSettings.getInstance().getLongPressKeyFunction(false);
        boolean isJoviKeyInput = ExecutorStatus.getInstance().isJoviKeyInputEnabled();
        boolean isNoHorizon = ExecutorStatus.getInstance().isForbidAiKeyWhenLand();
        int backerWakeUpSwitch = Settings.System.getInt(AgentApplication.getContext().getContentResolver(),
                "vivo_jovi_backer_wakeup_switch", 0);
        int pressPowerWakeUpSwitch = Settings.System.getInt(AgentApplication.getContext().getContentResolver(),
                "vivo_jovi_power_wakeup_switch", 0);
        ExecutorStatus.getInstance();
        boolean bluetoothSwitch = ExecutorStatus.isOtherBluetoothSwitchOn();
        boolean earphoneWakeUpSwitch = ExecutorStatus.getInstance().isHeadsetToggle(AgentApplication.getContext());
        boolean continuousDialogue = (Boolean) AgentPreferences.getDefaultValue(
                "jovi_continuous_dialogue", false);
        String agentRole = (String) AgentPreferences.getDefaultValue("speaker_key_alias",
                PackageConstants.SpeakerAliasMapper.roleYige);
        String userTitle = (String) AgentPreferences.getDefaultValue(
                "agent_appellation", "none");
        boolean wakeupEnhanceSupported = DeviceUtils2.isWakeupEnhanceSupported();

        // 播报音量 > 0
        int musicVolume = ((AudioManager) AgentApplication.getApplication2().
                getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        boolean voiceFeedback = (boolean) AgentPreferences.getDefaultValue(
                "voicewakeup_feedback", true);
        boolean pushSwitch = AppSettings.getInstance().isPushSwitchOn();
        String displayWakeupWord = DeviceUtils2.getDisplayWakeupWord();
        boolean isKeyboardModeAvailable = SpeechRecognizerHolder.getInstance().isKeyboardModeAvailable();
        String musicAppType = getMusicAppType();
        boolean isUserExperienceDialogShown = AppSettings.getInstance().isUserExperienceDialogShown();
        // The feature flag chooses which wake-up entries are sent. When set, these are the
        // key-input, landscape and long-press entries. Otherwise the raw integer system settings
        // for the menu and power keys are sent, for example "0" when a setting is missing.
        if (ExecutorStatus.isFeatureFlagSet()) {
            params.put("is_ai_onekey", isJoviKeyInput ? "1" : "0");
            params.put("is_no_horizon", isNoHorizon ? "1" : "0");
            // is_ai_awake is "1" only when the long-press function is exactly "voice".
            if (TextUtils.equals(longPressKetFunction, "voice")) {
                params.put("is_ai_awake", "1");
            } else {
                params.put("is_ai_awake", "0");
            }
        } else {
            params.put("is_menu_awake", String.valueOf(backerWakeUpSwitch));
            params.put("is_power_awake", String.valueOf(pressPowerWakeUpSwitch));
        }
        // Voice wake-up fields appear only on devices that support the enhancement. Any display
        // word other than the resource string is reported as the second label.
        if (wakeupEnhanceSupported) {
            params.put("is_voice_awake", DeviceUtils2.isWakeupOnForCurrentMode() ? "1" : "0");
            String wakeUpWord = AgentApplication.getContext().getString(R.string.wakeup_word_xiaov);
            if (TextUtils.equals(displayWakeupWord, wakeUpWord)) {
                params.put("voice_word", "xiaov");
            } else {
                params.put("voice_word", "hijovi");
            }
            params.put("is_voice_feedback", voiceFeedback ? "1" : "0");
        }
        if (musicVolume != 0) {
            params.put("is_voice_broadcast", "1");
        } else {
            params.put("is_voice_broadcast", "0");
        }
        params.put("is_continue", continuousDialogue ? "1" : "0");
        params.put("is_bluetooth_awake", bluetoothSwitch ? "1" : "0");
        params.put("is_earphone_awake", earphoneWakeUpSwitch ? "1" : "0");
        params.put("is_push", pushSwitch ? "1" : "0");
        params.put("role", agentRole);
        params.put("title", userTitle);
        params.put("keyboard_input", isKeyboardModeAvailable ? "1" : "0");
        params.put("default_music", musicAppType);
        params.put("user_experience_program", isUserExperienceDialogShown ? "1" : "0");
        params.put("skip_read", ScreenTtsSpUtil.isAutoJump() ? "1" : "0");
        // The TTS limit is sent as its decimal string.
        params.put("reading_text", ScreenTtsSpUtil.getTtsLimit() + "");
        params.put("role_download", ModelManager.getInstance(AgentApplication.getContext()).getRoleDownloadState());
        // Sent only when AgentFlags.enabled is true: "2" when the uninstall switch reads false,
        // otherwise "1".
        if (AgentFlags.enabled) {
            boolean joviDisabled = !ExecutorStatus.getJoviUninstallSwitch();
            params.put("jovi", joviDisabled ? "2" : "1");
        }
        DataReportUtil.getInstance().scheduleReport(DataReportUtil.EVENT_CODE_ONE, params);
    }

    /**
     * Maps the music-source preference to a report label. The entries numbered 2 and 3 share one
     * label. The default package (1) and any unlisted package (-1) both fall through to "i_music".
     */
    private static String getMusicAppType() {
        String musicPackageName = (String) AgentPreferences.getDefaultValue("music_source",
                "com.android.bbkmusic");
        int musicAppType;
        switch (musicPackageName) {
            case "com.android.bbkmusic":
                musicAppType = 1;
                break;
            case "com.tencent.qqmusic":
                musicAppType = 2;
                break;
            case "com.tencent.qqmusicpad":
                musicAppType = 3;
                break;
            case "com.netease.cloudmusic":
                musicAppType = 4;
                break;
            case "com.kugou.android":
                musicAppType = 5;
                break;
            default:
                musicAppType = -1;
                break;
        }
        String musicTypeString;
        if (musicAppType == 2 || musicAppType == 3) {
            musicTypeString = "qq_music";
        } else if (musicAppType == 4) {
            musicTypeString = "net_music";
        } else if (musicAppType != 5) {
            musicTypeString = "i_music";
        } else {
            musicTypeString = "cool_music";
        }
        return musicTypeString;
    }

}
