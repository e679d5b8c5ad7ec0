/*
 * Holds the assistant's process-wide settings and runtime flags in one lazily created singleton.
 * Some getters read the Android System, Global or Secure settings tables or the default
 * preferences on every call. Others load a value once into a field and then serve the cache, while
 * plain flags such as wakeUp or recognizing live only in memory and reset with the process. The
 * instruction-dialog writers keep the preference, the Secure dialog flag and the System
 * "jovi_base_function_mode" value in step. The AI key version, read once, decides whether
 * key-function settings sit in the System or the Global table.
 */
package com.vivo.agent.util;

import android.app.Notification;
import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;

import com.vivo.agent.IAgentCallback;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.prefs.MultiProcessSpSettings;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.event.SettingIsMenuEvent;
import com.vivo.agent.executor.handler.ExecutorStatus;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class AppSettings {
    public static int STATUS_NONE = 0;
    public static int STATUS_ON = 1;
    public static int STATUS_PARTIAL = 2;


    private boolean inited;

    /**
     * -1 means no light request is active; setLight(true) sets it to 0 for about one second.
     */
    private int lightId = -1;
    /**
     * Static, so the AI key version is read from Global settings at most once per process; later
     * changes to that setting are not seen.
     */
    private static int cachedVersion;
    private static boolean versionLoaded;
    /**
     * -1 marks "not read yet": the getter loads the System setting on first use, and the setter
     * only replaces the cached value without writing the setting back.
     */
    private int powerWakeupSwitch = -1;
    private int backerWakeupSwitch = -1;
    /**
     * Starts at 0, so a first setFunctionMode(context, 0) matches the cache and does not reach
     * ExecutorStatus.
     */
    private int functionMode = 0;
    private int screenState = -1;
    private int menuMode;
    private String sceneName = null;
    private String packageTag = null;
    private String voiceWord;
    private LayoutInflater layoutInflater;
    private Notification notification;

    private volatile static AppSettings sInstance;

    private boolean instructionDialogShown = false;
    /**
     * null until first read; afterwards it holds the last value loaded or set.
     */
    private Boolean cachedBaseInstruction = null;
    private boolean privacyDialogShown = false;
    private boolean flagChecked = false;
    private boolean remindShown = false;
    private boolean pushEnabled = true;
    private boolean voiceReady = false;
    private boolean menuVisible = false;
    private boolean interrupted = false;
    private boolean ready = true;

    private boolean autoTrigger = false;

    private boolean wakeUp = false;

    private boolean recognizing = false;
    private final boolean finalFlag = false;

    private boolean tipsShown = false;

    /**
     * Double-checked locking: the volatile field makes a second thread see either null or a fully
     * built instance, and the inner check stops two threads from both creating one.
     */
    public static AppSettings getInstance() {
        if (sInstance == null) {
            synchronized (AppSettings.class) {
                if (sInstance == null) {
                    sInstance = new AppSettings();
                }
            }
        }

        return sInstance;
    }

    public LayoutInflater getLayoutInflater() {
        // Built lazily from the application context and reused; the check is not synchronized, so
        // concurrent first calls may each create one.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(AgentApplication.getContext());
        }
        return layoutInflater;
    }

    public void setLight(boolean isLight) {
        if (isLight) {
            lightId = 0;
            // The reset runs on the main thread after 1000 ms, so isLightActive reports true for
            // about a second after a true call even if the light check would say no.
            TaskExecutor.getInstance().scheduleOnMainDelayed(this::resetLight, 1000L, TimeUnit.MILLISECONDS);
        } else {
            lightId = -1;
        }
    }

    private void resetLight() {
        lightId = -1;
    }

    public boolean isLightActive() {
        // Any value other than -1 counts as an active request; otherwise the answer comes from
        // AudioHelper.isJoviAvailable.
        if (lightId != -1) {
            return true;
        }
        return AudioHelper.isJoviAvailable(AgentApplication.getContext());
    }

    public String getKeyFunction(boolean forceNoShare) {
        // Version 10 and above keep the key function in the System table, older ones in Global; a
        // missing "aikey_version" gives -1 and so picks Global.
        if (getAikeyVersion() >= 10) {
            return Settings.System.getString(AgentApplication.getContext().getContentResolver(), "jovi_key_function");
        } else {
            return Settings.Global.getString(AgentApplication.getContext().getContentResolver(), "jovi_key_function");
        }
    }

    public String getLongPressKeyFunction(boolean forceNoShare) {
        if (getAikeyVersion() >= 10) {
            return Settings.System.getString(AgentApplication.getContext().getContentResolver(), "jovi_longpress_key_function");
        } else {
            return Settings.Global.getString(AgentApplication.getContext().getContentResolver(), "jovi_longpress_key_function");
        }
    }

    public void setLongPressVoice() {
        if (getAikeyVersion() >= 10) {
            // Writes "voice" into the same table that getLongPressKeyFunction reads for this
            // version, so the two stay consistent.
            Settings.System.putString(AgentApplication.getContext().getContentResolver(), "jovi_longpress_key_function", "voice");
        } else {
            Settings.Global.putString(AgentApplication.getContext().getContentResolver(), "jovi_longpress_key_function", "voice");
        }
    }

    public void setPowerWakeupSwitch(int switchType) {
        this.powerWakeupSwitch = switchType;
    }

    public int getPowerWakeupSwitch() {
        if (powerWakeupSwitch == -1) {
            // Defaults to 0 when the setting is absent, and that 0 is cached like any other value.
            powerWakeupSwitch = Settings.System.getInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_power_wakeup_switch", 0);
        }
        return powerWakeupSwitch;
    }

    public void setBackerWakeupSwitch(int switchType) {
        this.backerWakeupSwitch = switchType;
    }

    public int getBackerWakeupSwitch() {
        if (backerWakeupSwitch == -1) {
            backerWakeupSwitch = Settings.System.getInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_backer_wakeup_switch", 0);
        }
        return backerWakeupSwitch;
    }

    public boolean isSceneSupported(boolean noShare) {
        return ExecutorStatus.getInstance().isForbidAiKeyWhenLand();
    }

    public int getSceneType(Context context, boolean noShare) {
        return ExecutorStatus.getInstance().getForbidAiKeyWhenLandCount(context);
    }

    public void setFunctionMode(Context context, int value) {

        // Only a changed value is cached and forwarded, keeping the field and the ExecutorStatus
        // count in step.
        if (functionMode != value) {
            functionMode = value;
            ExecutorStatus.getInstance().setForbidAiKeyWhenLandCount(context, value);
        }
    }

    public int getVoiceScene(boolean standard) {
        // Returns 1 when the setting is missing; LightUtil.isLightSupported treats 1 as light
        // allowed.
        return Settings.Global.getInt(AgentApplication.getContext().getContentResolver(), "jovi_voice_scene", 1);
    }

    public int getAikeyVersion() {
        if (versionLoaded) {
            return cachedVersion;
        }
        // -1 for a missing setting is cached too, so the lookup is never retried in this process.
        cachedVersion = Settings.Global.getInt(AgentApplication.getContext().getContentResolver(), "aikey_version", -1);
        versionLoaded = true;
        return cachedVersion;
    }

    public boolean updateInstructionDialog() {
        // Counts as shown when either the user privacy dialog or the base instruction dialog was
        // shown.
        instructionDialogShown = SpecialStateBaseUtil.isUserPrivacyDialogShown() || isBaseInstructionDialogShown();
        // The task reads the field when it runs, so the Secure flag gets the latest value even if
        // the field changes again before then.
        TaskExecutor.getInstance().postNormal(this::saveInstructionDialogState);
        return instructionDialogShown;
    }

    private void saveInstructionDialogState() {
        int value = instructionDialogShown ? 1 : 0;
        Settings.Secure.putInt(AgentApplication.getContext().getContentResolver(), "smart_voice_instraction_dialog_show", value);
    }

    /**
     * Order: commit the preference, post the Secure write, store the policy version on acceptance,
     * then update the field. Then set the base-function mode: accepting clears base state, which
     * writes mode 0, and declining writes mode 2.
     */
    public void setInstructionDialogShown(boolean isShow) {
        AgentPreferences.commitDefaultValue("instraction_dialog_show", isShow);
        TaskExecutor.getInstance().postNormal(() -> saveInstructionDialogSetting(isShow));
        if (isShow) {
            PrivacyPolicyUtil.savePolicyVersion();
        }
        instructionDialogShown = isShow;
        if (instructionDialogShown) {
            setBaseInstructionDialogShown(false);
        } else {
            saveBaseFunctionMode(false, null);
        }
    }

    private static void saveInstructionDialogSetting(boolean isShow) {
        int value = isShow ? 1 : 0;
        Settings.Secure.putInt(AgentApplication.getContext().getContentResolver(), "smart_voice_instraction_dialog_show", value);
    }

    public void setBaseInstructionDialogShown(boolean isShow) {
        AgentPreferences.commitDefaultValue("base_instraction_dialog_show", isShow);
        // Example: isShow true gives saveBaseFunctionMode(false, true), mode 1; isShow false gives
        // (true, false), mode 0.
        saveBaseFunctionMode(!isShow, isShow);
        cachedBaseInstruction = isShow;
    }

    // 0: full function, 1: base function, 2: neither
    private void saveBaseFunctionMode(Boolean fullFunction, Boolean baseFunction) {
        int mode;
        // Full function wins over base function, and null counts as false; with both false or null
        // the mode is 2.
        if (fullFunction != null && fullFunction) {
            mode = 0;
        } else if (baseFunction != null && baseFunction) {
            mode = 1;
        } else {
            mode = 2;
        }
        LogUtils2.error("AllStatusManager", "setSettingJoviBaseFunction : " + mode);
        Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "jovi_base_function_mode", mode);
    }

    public boolean isBaseInstructionDialogShown() {
        // Only the main process trusts its cache; any other process rereads MultiProcessSpSettings
        // on every call and refreshes the field.
        if (BaseApplication.Companion.isMainProcess()) {
            if (cachedBaseInstruction != null) {
                return cachedBaseInstruction;
            }
        }
        cachedBaseInstruction = MultiProcessSpSettings.isInstructionDialogShown();
        return cachedBaseInstruction;
    }

    public boolean isUserExperienceDialogShown() {
        return (boolean) AgentPreferences.getDefaultValue("user_experience_dialog_show", true);
    }

    public void setUserExperienceDialogShown(boolean isShow) {
        AgentPreferences.commitDefaultValue("user_experience_dialog_show", isShow);
    }

    public boolean isInited() {
        return inited;
    }

    /** The settings are read from the preferences when asked for; loading only marks them ready. */
    public boolean isLoaded() {
        return inited;
    }

    public void load() {
        inited = true;
    }

    public boolean isGuideVideoShown() {
        return (boolean) AgentPreferences.getDefaultValue("guide_video_show", false);
    }

    public boolean isPrivacyDialogShown() {
        // Rereads the preference on every call and refreshes the field with it, so the field never
        // serves a stale value here.
        privacyDialogShown = (boolean) AgentPreferences.getDefaultValue("third_party_privacy_dialog_show", false);
        return privacyDialogShown;
    }

    public void setPrivacyDialogShown(boolean isShow) {
        AgentPreferences.commitDefaultValue("third_party_privacy_dialog_show", isShow);
        privacyDialogShown = isShow;
    }

    public void setVoiceServiceEnabled(boolean voiceEnabled, IAgentCallback callback) {
        if (voiceEnabled) {
            AudioHelper.turnOnPush(1, callback);
        } else {
            AudioHelper.turnOffPush(1, callback);
        }
    }

    public boolean isPushSwitchOn() {
        String result = (String) AgentPreferences.getDefaultValue("push_setting_switch", "DEFAULT");
        LogUtils2.info("AllStatusManager", "getPushSwitch result = " + result);
        // Anything but "OFF" counts as on, including the "DEFAULT" returned when the preference
        // was never set.
        return !"OFF".equals(result);
    }

    public boolean isFlagChecked() {
        // Once the user is unlocked the true result sticks; until then every call asks
        // FbeAdaptManager again.
        if (!flagChecked) {
            flagChecked = FbeAdaptManager.isUserUnlocked();
        }
        return flagChecked;
    }

    public void setSceneName(String appName) {
        sceneName = appName;
    }

    public String getSceneName() {
        return sceneName;
    }

    public boolean isNotifyEnabled() {
        return AudioHelper.isPhoneRinging(AgentApplication.getContext());
    }

    public Notification getNotification(Context context) {
        // Built once and reused; the context of later calls is ignored. The title and text come
        // from the application context.
        if (notification == null) {
            synchronized (AppSettings.class) {
                if (notification == null) {
                    notification = NotificationUtils.createForegroundNotification(context, AgentApplication.getContext().getString(R.string.app_name),
                            AgentApplication.getContext().getString(R.string.notify_service_running), null);
                }
            }
        }
        return notification;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPackageTag(String attr) {
        packageTag = attr;
    }

    public String getPackageTag() {
        return packageTag;
    }

    public boolean isAutoTrigger() {
        return autoTrigger;
    }

    public void setAutoTrigger(boolean autoTrigger) {
        this.autoTrigger = autoTrigger;
        // Turning auto trigger on also sets wakeUp; turning it off leaves wakeUp as it was.
        if (autoTrigger) {
            setWakeUp(true);
        }
    }

    public boolean isWakeUp() {
        return wakeUp;
    }

    public void setWakeUp(boolean wakeUp) {
        this.wakeUp = wakeUp;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getVoiceWord() {
        return voiceWord;
    }

    public void setVoiceWord(String voiceWord) {
        this.voiceWord = voiceWord;
    }

    public int getScreenState() {
        return screenState;
    }

    public void setScreenState(int visible) {
        this.screenState = visible;
    }

    public boolean isTipsShown() {
        return tipsShown;
    }

    public void setTipsShown(boolean tipsShown) {
        this.tipsShown = tipsShown;
    }

    public boolean isVoiceReady() {
        return voiceReady;
    }

    public void setVoiceReady(boolean voiceReady) {
        this.voiceReady = voiceReady;
    }

    public boolean isRecognizing() {
        return recognizing;
    }

    public void setRecognizing(boolean recognizing) {
        this.recognizing = recognizing;
    }

    public boolean isMenuVisible() {
        return menuVisible;
    }

    public void setMenuVisible(boolean menuVisible) {
        this.menuVisible = menuVisible;
        // Notifies EventBus subscribers and the shared LiveData after updating the field.
        // LiveData.setValue must run on the main thread, so callers must be on it.
        EventBus.getDefault().post(new SettingIsMenuEvent(menuVisible));
        BaseApplication.Companion.getIsMenuLiveData().setValue(menuVisible);
    }

    public int getMenuMode() {
        return menuMode;
    }

    public void setMenuMode(int menuMode) {
        this.menuMode = menuMode;
    }

    public boolean isFinalFlag() {
        // Returns false directly, whatever the field holds.
        return false;
    }

    private boolean aikeyState = false;
    private String pendingAction = "";

    /**
     * The service setting ("jovi_service_enabled" in the default preferences); on unless the user
     * turned the assistant's service off.
     */
    public boolean isServiceEnabled() {
        return (Boolean) AgentPreferences.getDefaultValue("jovi_service_enabled", true);
    }

    /**
     * Whether the assistant can be woken now: not in super power save, a call, children mode, a
     * blocked recording, the min-screen state or a pending setup wizard.
     */
    public boolean isWakeupEnabled() {
        return AudioHelper.isJoviAvailable(AgentApplication.getContext());
    }

    /** Whether the AI key started the assistant and its session is still going. */
    public void setAikeyState(boolean aikeyState) {
        this.aikeyState = aikeyState;
    }

    public boolean isAikeyState() {
        return aikeyState;
    }

    /** The System setting "forbiden_aikey_when_land": 1 forbids the AI key in landscape. */
    public boolean isForbidAikeyWhenLand(boolean forceNoShare) {
        return Settings.System.getInt(AgentApplication.getContext().getContentResolver(),
                "forbiden_aikey_when_land", 0) == 1;
    }

    /** The experience (demo) mode, set by the system property persist.vivo.jovi.experience. */
    public boolean isExperienceMode() {
        return SystemPropertyUtil.getBooleanProperty("persist.vivo.jovi.experience", false);
    }

    /** This app's version name, "" when it cannot be read. */
    public String getCurrentVersion() {
        String version = AppVersionUtils.getVersionName(AgentApplication.getContext());
        return version == null ? "" : version;
    }

    /** The user agreed to the privacy policy in full (the instruction dialog was accepted). */
    public boolean isPrivacyAgreed() {
        return (Boolean) AgentPreferences.getDefaultValue("instraction_dialog_show", false);
    }

    /** The user agreed for now only, to the base functions. */
    public boolean isPrivacyTemporarilyAgreed() {
        return isBaseInstructionDialogShown();
    }

    /** The action waiting for the privacy agreement; "" clears it. */
    public void setPendingAction(String action) {
        // null is stored as "", so the field is never null.
        pendingAction = action == null ? "" : action;
    }

    /**
     * volatile so a write on one thread is visible to readers on other threads without locking.
     */
    private volatile boolean pushViewChecked;
    private volatile boolean floatWindowRemoved;

    /** Set once another page than the push view was in front; the push view may then be covered. */
    public void setPushViewChecked(boolean checked) {
        pushViewChecked = checked;
    }

    public boolean isPushViewAllowed() {
        return pushViewChecked;
    }

    /** Set when the float window was removed after the privacy agreement. */
    public void setFloatWindowRemoved(boolean removed) {
        floatWindowRemoved = removed;
    }

    public boolean isFloatWindowRemoved() {
        return floatWindowRemoved;
    }
}
