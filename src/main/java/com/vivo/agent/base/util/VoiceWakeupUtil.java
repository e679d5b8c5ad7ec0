/*
 * Wraps the voice wake-up feature's system settings, system properties, services and settings
 * screen behind static calls that use the application context. Most getters read Settings.System,
 * Settings.Secure or Settings.Global with a fixed default each time. Several flags are cached
 * lazily in static fields, where -1 means not yet read, and only the methods that take a refresh
 * argument can force a re-read. Session values are kept for other callers: the wake-up time and
 * session id are stored by their setters and read back by their getters. isVoiceWakeupOpen can
 * write the switch setting as a side effect, which also affects isWakeupOnForCurrentMode.
 */
package com.vivo.agent.base.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.agent.base.R;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VoiceWakeupUtil {
    /**
     * Intent extra key carrying the numeric command sent to the wake-up services started below.
     */
    public static String wakeupCmdExtra = "wakeup_cmd";

    public static String wordTypeExtra = "word_type";
    private static String wakeupMode = "";
    /**
     * Cache fields below this use -1 for "not read yet". Once set to 0 or 1, they stay fixed until
     * a refresh call reads them again.
     */
    private static int separatedFlag = -1;
    private static long lastWakeupTime = -1;
    private static int wakeupSid = -1;
    private static int wakeupEnhancementFlag = -1;
    private static int softWakeupEnhanceFlag = -1;
    private static int padVoiceprintFlag = -1;

    public static void startWakeupService() {
        Intent mIntent = new Intent();
        mIntent.setComponent(new ComponentName("com.vivo.voicewakeup",
                "com.vivo.voicewakeup.services.SoundTriggerWrapperService"));
        // Command 1 is hard-coded here, while the Bluetooth variant takes its command from the
        // caller.
        mIntent.putExtra(wakeupCmdExtra, 1);
        ActivityLauncher.startServiceSafely(BaseApplication.Companion.getAppContext(), mIntent);
    }

    public static void startBluetoothWakeupService(int cmd) {
        Intent mIntent = new Intent();
        mIntent.setComponent(new ComponentName("com.vivo.voicewakeup",
                "com.vivo.voicewakeup.services.BluetoothWakeupService"));
        mIntent.putExtra(wakeupCmdExtra, cmd);
        ActivityLauncher.startServiceSafely(BaseApplication.Companion.getAppContext(), mIntent);
    }

    public static void switchVoiceWakeup(boolean isOpen) {
        LogUtils.d("VoiceWakeupUtil", "switchVoiceWakeup isOpen " + isOpen);
        Settings.System.putInt(BaseApplication.Companion.getAppContext().getContentResolver(), "voicewakeup_switch", isOpen ? 1 : 0);
    }

    public static void switchFindPhone(boolean isOpen) {
        LogUtils.d("VoiceWakeupUtil", "switchFindPhone isOpen " + isOpen);
        Settings.System.putInt(BaseApplication.Companion.getAppContext().getContentResolver(), "smart_voice_findphone_switch", isOpen ? 1 : 0);
    }

    public static boolean isFindPhoneOpen() {
        int status = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "smart_voice_findphone_switch", -1);
        boolean isOpen = (status == 1);
        LogUtils.d("VoiceWakeupUtil", "findPhoneIsOpen isOpen " + isOpen + ", status " + status);
        return isOpen;
    }

    public static boolean isVoiceWakeupOpen() {
        int status = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "voicewakeup_switch", -1);
        boolean isOpen = (status == 1);
        // The setting is -1 only when it was never written. In that case, a trained voiceprint
        // turns the switch on in Settings and reports it as open; for example, unset plus trained
        // writes 1 and returns true, while unset and untrained returns false without writing.
        if(status == -1 && isVoiceprintTrained()) {
            switchVoiceWakeup(true);
            isOpen = true;
        }
        LogUtils.d("VoiceWakeupUtil", "switchVoiceWakeup isOpen " + isOpen + ", status " + status);
        return isOpen ;
    }

    public static int getWakeupWordType() {
        int wakeupWordType = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "wakeup_word_type", 0);
        LogUtils.i("VoiceWakeupUtil", "getWakeupWordType " + wakeupWordType);
        return wakeupWordType;
    }

    public static String getDisplayWakeupWord() {
        return Settings.System.getString(BaseApplication.Companion.getAppContext().getContentResolver(), "display_wakeup_word");
    }

    public static String getAovWakeupWord() {
        int code = 0;
        String aovconfig = Settings.System.getString(BaseApplication.Companion.getAppContext().getContentResolver(), "voicewakeup_aov_config");
        try {
            // A missing setting passes null here, and a non-numeric one also throws. Both are
            // logged and leave code at 0, so the result is the empty string. Only codes 2 and 1
            // map to fixed wake words.
            code = Integer.parseInt(aovconfig);
        } catch (Exception e) {
            LogUtils.e("VoiceWakeupUtil", "", e);
        }
        if (code == 2) {
            return "Hi,Jovi";
        } else if (code == 1) {
            return "小V小V";
        } else {
            return "";
        }
    }

    public static boolean isVoiceprintTrained() {
        boolean voiceprintIsTrained = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "com_vivo_agent_wakeup_voiceprint_trained", 0) == 1;
        LogUtils.i("VoiceWakeupUtil", "voiceprintIsTrained = " + voiceprintIsTrained);
        return voiceprintIsTrained;
    }

    public static boolean isFindPhoneTrained() {
        boolean findPhoneIsTrained = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "smart_voice_findphone_trained", 0) == 1;
        LogUtils.i("VoiceWakeupUtil", "findPhoneIsTrained = " + findPhoneIsTrained);
        return findPhoneIsTrained;
    }

    public static void setLastWakeupTime(long time) {
        lastWakeupTime = time;
        // The recorded time is the current wall-clock time minus the given value. For example, a
        // time taken 1500 ms earlier records 1500, so callers must pass a
        // System.currentTimeMillis() value.
        AgentSessionInfo.setRecordTime(System.currentTimeMillis() - time);
    }

    public static void setWakeupSid(int sessionId) {
        wakeupSid = sessionId;
    }

    public static int getWakeupSid() {
        return wakeupSid;
    }

    public static long getLastWakeupTime() {
        return lastWakeupTime;
    }


    public static String getStandardWakeupWord(Context context, int pos) {
        if (context == null) {
            return "";
        }
        String[] standardWords = context.getResources().getStringArray(R.array.standard_wakeup_words_displays);
        // A null context, a missing array or a position outside 0..length-1 all give the empty
        // string instead of an exception.
        if (standardWords != null && pos >= 0 && pos < standardWords.length) {
            return standardWords[pos];
        }
        return "";
    }

    public static void skipOneshotRecord(int sessionId) {
        LogUtils.d("VoiceWakeupUtil", "skip oneshot sid " + sessionId);
        AudioRecord record = null;
        try {
            // The AudioRecord constructor, the internal capture preset setter and the HOTWORD
            // source are reached by reflection. Any of them missing lands in the catch with record
            // still null, so nothing is opened.
            Constructor audioRecordConstructor = AudioRecord.class.getConstructor(AudioAttributes.class, AudioFormat.class, int.class, int.class);
            Method setInternalCapturePreset = AudioAttributes.Builder.class.getMethod("setInternalCapturePreset", int.class);
            Field hotWordField = MediaRecorder.AudioSource.class.getField("HOTWORD");
            int source = hotWordField.getInt(null);
            AudioAttributes attributes = ((AudioAttributes.Builder) setInternalCapturePreset.invoke(new AudioAttributes.Builder(), source)).build();
            int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
            // Fixed format: 16000 Hz, mono, 16-bit PCM, with the platform's minimum buffer size
            // for that format. The record is bound to the caller's session id.
            int mSampleRateInHz = 16000;
            int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int bufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);
            LogUtils.d("Recorder", "source: " + source + " mSampleRateInHz:" + mSampleRateInHz + " mChannelConfig: " + mChannelConfig + " mAudioFormat: " + mAudioFormat + " sessionId: " + sessionId + " mBufferSize: " + bufferSize);
            record = (AudioRecord) audioRecordConstructor.newInstance(attributes,
                    new AudioFormat.Builder()
                            .setChannelMask(mChannelConfig)
                            .setEncoding(mAudioFormat)
                            .setSampleRate(mSampleRateInHz)
                            .build(),
                    bufferSize, sessionId);
            if (record != null) {
                record.startRecording();
            }
        } catch (Exception e) {
            LogUtils.e("Recorder", "reflect error ", e);
        }
        // Recording is stopped and released straight after it starts. The two steps are guarded
        // separately, so release still runs when stop throws, including when startRecording failed
        // after construction.
        if (record != null) {
            try {
                record.stop();
            } catch (Exception e) {
                // ignore
            }
            try {
                record.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static boolean isFindPhoneSupported() {
        return SystemPropertyUtil.getIntProperty("persist.knowles.findphone.support", 0) == 1;
    }

    public static String getWakeupMode() {
        // The property default is "none", so the cache normally fills on the first call. Only an
        // empty property value makes later calls read it again.
        if (TextUtils.isEmpty(wakeupMode)) {
            wakeupMode = SystemPropertyUtil.getProperty("persist.vivo.voicewakeup.solution.type", "none");
        }
        LogUtils.d("VoiceWakeupUtil", "wakeupmode " + wakeupMode);
        return wakeupMode;
    }

    public static boolean isChipMode() {
        // Two modes count as chip mode: "chip" and "chip software". getWakeupMode is called up to
        // twice, and each call logs.
        return "chip".equals(getWakeupMode()) || "chip software".equals(getWakeupMode());
    }

    public static boolean isVoiceprintSupported() {
        // Tablets answer from the cached tablet voiceprint setting instead of the wake-up mode.
        if(DeviceUtils.isTablet()) {
            return isPadVoiceprintEnabled();
        }
        return isChipMode();
    }

    public static boolean isWakeupEnhanceSupported() {
        return isChipMode() || isSoftWakeupSupported();
    }

    public static void setBrightenWakeupDialog(boolean enable) {
        Settings.Secure.putInt(BaseApplication.Companion.getAppContext().getContentResolver(), "brighten_wakeup_dialog_show", enable ? 1 : 0);
    }

    public static boolean isBrightenWakeupDialogShown() {
        int brightenWakeupFlag = Settings.Secure.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "brighten_wakeup_dialog_show", 0);
        LogUtils.v("VoiceWakeupUtil", "the brightenWakeupFlag flag is " + brightenWakeupFlag);
        return brightenWakeupFlag == 1;
    }

    public static boolean isWakeupEnhancementSwitchOn() {
        try {
            // Read once and then kept, with nothing in this class clearing it, so later changes to
            // the setting are not seen. If the read throws, the field stays -1 and the method
            // returns false, and the next call tries again.
            if (wakeupEnhancementFlag == -1) {
                wakeupEnhancementFlag = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(),
                        "wakeup_enhancement_switch", 0);
            }
        } catch (Exception e) {
            //ignore
        }
        return wakeupEnhancementFlag == 1;
    }

    public static boolean isSoftWakeupSupported() {
        return isSoftWakeupEnhanceEnabled(false);
    }

    public static boolean isSoftWakeupEnhanceEnabled(boolean refresh) {
        try {
            // refresh forces both inputs to be re-evaluated. isSoftWakeupSupported never
            // refreshes, so it keeps whatever the first evaluation found.
            if (softWakeupEnhanceFlag == -1 || refresh) {
                String pkgStr = AudioConfigUtil.getActiveRecordingPkgStr(BaseApplication.Companion.getAppContext());
                // With no active recording package string, the flag is forced to 0 whatever the
                // stored setting says. The setting is consulted only when some package is active.
                if (TextUtils.isEmpty(pkgStr)) {
                    softWakeupEnhanceFlag = 0;
                } else {
                    softWakeupEnhanceFlag = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(),
                            "soft_wakeup_enhance_enabled", 0);
                }
            }
        } catch (Exception e) {
            //ignore
        }
        LogUtils.d("VoiceWakeupUtil", "softWakeupEnhancementIsEnabled " + softWakeupEnhanceFlag);
        return softWakeupEnhanceFlag == 1;
    }

    private static boolean isPadVoiceprintEnabled() {
        return checkPadVoiceprintEnabled(false);
    }

    public static boolean checkPadVoiceprintEnabled(boolean refresh) {
        try {
            if (padVoiceprintFlag == -1 || refresh) {
                // Non-tablets always cache 0, so the tablet voiceprint setting is read only on
                // tablets.
                if (DeviceUtils.isTablet()) {
                    padVoiceprintFlag = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(),
                            "wakeup_pad_voiceprint_enabled", 0);
                } else {
                    padVoiceprintFlag = 0;
                }
            }
        } catch (Exception e) {
            //ignore
        }
        LogUtils.d("VoiceWakeupUtil", "voiceprintIsEnableForPad " + padVoiceprintFlag);
        return padVoiceprintFlag == 1;
    }

    public static void setWakeupEnhanceEnabled(boolean isEnable) {
        Settings.System.putInt(BaseApplication.Companion.getAppContext().getContentResolver(), "wakeup_enhance_enabled", isEnable ? 1 : 0);
    }

    public static boolean isWakeupEnhanceEnabled() {
        boolean isEnhanceEnable = false;
        try {
            // The default is 0, so an unset setting means disabled; a read failure also gives
            // false.
            isEnhanceEnable = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "wakeup_enhance_enabled", 0) == 1;
        } catch (Exception e) {
            //ignore
        }
        return isEnhanceEnable;
    }

    public static void setWakeupAutoEnabled(boolean isEnable) {
        Settings.System.putInt(BaseApplication.Companion.getAppContext().getContentResolver(), "wakeup_auto_enabled", isEnable ? 1 : 0);
    }

    public static boolean isWakeupAutoEnabled() {
        boolean isAutoEnable = false;
        try {
            // The default here is 1, so an unset setting counts as enabled, but a read failure
            // still gives false.
            isAutoEnable = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "wakeup_auto_enabled", 1) == 1;
        } catch (Exception e) {
            //ignore
        }
        return isAutoEnable;
    }

    public static int getAovConfig() {
        int config = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "voicewakeup_aov_config", 0);
        LogUtils.d("VoiceWakeupUtil", "aovconfig " + config);
        return config;
    }

    public static void setTwsAovEnabled(boolean enable) {
        Settings.Secure.putInt(BaseApplication.Companion.getAppContext().getContentResolver(), "smart_voice_tws_aov_enabled", enable ? 1 : 0);
    }

    public static boolean isTwsAovEnabled() {
        return Settings.Secure.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "smart_voice_tws_aov_enabled", 0) == 1;
    }

    public static boolean isSettingsSeparated(boolean refresh) {
        if (separatedFlag == -1 || refresh) {
            int wakeupVersionCode = AppIconManager.getInstance().getVersionCode("com.vivo.voicewakeup");
            // The installed wake-up package's version code is compared with a fixed threshold. For
            // example, 91200 caches 1 (true) and 91199 caches 0 (false). The result is cached
            // until refresh is passed.
            separatedFlag = (wakeupVersionCode >= 91200) ? 1 : 0;
            LogUtils.d("VoiceWakeupUtil", "settingsIsSeparated vc " + wakeupVersionCode + ", " + separatedFlag);
        }
        return separatedFlag == 1;
    }

    public static int getTwsAovSupport() {
        // -1 is returned when the global setting is unset, which keeps it distinct from an
        // explicit 0.
        int aovSupport = Settings.Global.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "tws_is_support_aov", -1);
        LogUtils.d("VoiceWakeupUtil", "aovIsSupport " + aovSupport);
        return aovSupport;
    }

    public static void openWakeupSettings(Context context, boolean showBack) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.voicewakeup", "com.vivo.voicewakeup.activities.WakeupSettingsActivity"));
        intent.putExtra("needShowback", showBack);
        intent.putExtra("path", "01");
        intent.putExtra("voicewakeup_pull_source", 1);
        // This extra is always the opposite of needShowback, and path and pull source are fixed
        // values. A failure to start the activity is logged at debug level only.
        intent.putExtra("joviIsMenu", !showBack);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.d("VoiceWakeupUtil", "error is ", e);
        }
    }

    public static boolean isCareModeSupported() {
        return Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "com_vivo_vociewakeup_care_mode_support", 0) == 1;
    }

    public static boolean isWakeupOnForCurrentMode() {
        // When soft wake-up is supported, the answer is the enhance setting, read directly without
        // the cache. Otherwise it is isVoiceWakeupOpen, which may write the switch setting.
        if (isSoftWakeupSupported()) {
            int switchFlag = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "wakeup_enhance_enabled", 0);
            return switchFlag == 1;
        } else {
            return isVoiceWakeupOpen();
        }
    }

    public static int getCareModeStatus() {
        return Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(), "com_vivo_vociewakeup_care_mode_status", 0);
    }

    public static boolean isWakeupDialogShown() {
        boolean isShown = true;
        // Soft wake-up devices read the Secure brighten-dialog key, the same key
        // isBrightenWakeupDialogShown reads. Other devices read a separate System key. Both
        // default to not shown.
        if (isSoftWakeupSupported()) {
            isShown = Settings.Secure.getInt(BaseApplication.Companion.getAppContext().getContentResolver(),
                    "brighten_wakeup_dialog_show", 0) == 1;
        } else {
            isShown = Settings.System.getInt(BaseApplication.Companion.getAppContext().getContentResolver(),
                    "instraction_dialog_show", 0) == 1;
        }
        return isShown;
    }
}
