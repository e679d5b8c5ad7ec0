/*
 * Reads and changes device settings for the agent's command handlers, covering radios, brightness,
 * ringer, night mode, NFC, per-app network firewall rules, accessibility services and more. It
 * works through the Settings tables, system properties, platform managers, broadcasts and
 * reflection on platform classes. Methods share one static Context, set by the constructor and
 * lazily by the three static setters, so static methods without that null check need an instance
 * or one of those setters to have run first. A few fields carry state between calls: the last
 * package given to the firewall methods, the last roaming subscription id, the APK path from the
 * install card, a cached brightness mapping and a cached uninstall switch. Several methods also
 * show cards and speak replies through EventDispatcher, so one call can both change a setting and
 * report it.
 */
package com.vivo.agent.executor.handler;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioFeatures;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkPolicyManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.ArraySet;
import android.view.accessibility.AccessibilityManager;

import androidx.core.content.ContextCompat;

import com.android.internal.view.RotationPolicy;
import com.android.internal.widget.LockPatternUtils;
import com.vivo.agent.AgentFlags;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.TabletUtils;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.DeviceUtils2;
import com.vivo.agent.base.util.PackageSecurityUtils;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SettingsUtils;
import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.caption.AiCaptionService;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.IManagerCommandBuilder;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.report.CardParams;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.ActionReportUtil;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.common.brightmapping.BrightMapping;
import com.vivo.provider.VivoSettings;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton holder of setting operations; the instance state adds only the brightness mapping, the
 * Bluetooth adapter and the last firewall package to the shared static fields.
 */
public class ExecutorStatus {
    /**
     * Shared by every method; assigned the application context by the constructor and, while still
     * null, by setSettingsEnable, setGlobalSettingsEnable and setSettingsOpened.
     */
    private static Context context;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile ExecutorStatus instance;
    /**
     * Set by showPackageInstallCard and read by installApk, so the card must come first; each new
     * card overwrites the path.
     */
    private static String installApkPath;
    /**
     * Read once by the static initialiser from a system property; setNightMode checks it for two
     * model codes.
     */
    public static String productModel;
    private final String brightnessModeKey = "screen_brightness_mode";
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created lazily by the brightness conversions and replaced each time isMultiLevelBrightness
     * runs; progressToSetting uses it without creating it, so a method that creates it must have
     * run before.
     */
    private BrightMapping brightMapping = null;
    private final String closeValue = "close";
    /**
     * Remembered by the firewall methods, so a later call with an empty package acts on the
     * package named before.
     */
    private String lastPackageName;
    private final String openValue = "open";
    /**
     * Last subscription id passed to setRoamingData; the value -10 passed there reuses it.
     */
    private static int roamingSubId;
    /**
     * Cache for getJoviUninstallSwitch; null means not yet read, and setJoviUninstallSwitch
     * overwrites it.
     */
    private static Boolean joviUninstallSwitch = null;
    /**
     * Both tethering callbacks are empty, so the outcome of startTethering never reaches the
     * caller.
     */
    private abstract static class BaseTetheringCallback extends ConnectivityManager.OnStartTetheringCallback {
        @Override
        public void onTetheringFailed() {
        }
        @Override
        public void onTetheringStarted() {
        }
    }
    /**
     * Concrete subclass needed because the base is abstract; setTethering creates a fresh one for
     * each call.
     */
    private static class DefaultTetheringCallback extends BaseTetheringCallback {
        private DefaultTetheringCallback() {
        }
    }
    static {
        productModel = SystemProperties.get("ro.product.model.bbk");
    }

    /**
     * The outer check skips locking once the instance exists; the inner check under the class lock
     * stops two threads that both saw null from creating two instances.
     */
    public static ExecutorStatus getInstance() {
        if (instance == null) {
            synchronized (ExecutorStatus.class) {
                if (null == instance) {
                    instance = new ExecutorStatus();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so extra instances can be made; each one resets the shared static context to the
     * application context.
     */
    public ExecutorStatus() {
        context = AgentApplication.getContext();
    }

    /**
     * Writes the digits "1" or "0" as a string to the System table; failures such as a missing
     * write-settings permission are logged, not thrown.
     */
    public static void setSettingsEnable(String key, boolean enalbe) {
        // The lazy fetch lets this static method work before any instance exists.
        if (context == null) {
            context = AgentApplication.getContext();
        }
        try {
            String value = enalbe ? "1" : "0";
            Settings.System.putString(context.getContentResolver(), key, value);
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "setSettingsEnable key: " + key + " e: " + e);
        }
    }

    /**
     * Same as setSettingsEnable but for the Global table, which setAirplaneMode and setNfcEnabled
     * write through.
     */
    public static void setGlobalSettingsEnable(String key, boolean enalbe) {
        if (context == null) {
            context = AgentApplication.getContext();
        }
        try {
            String value = enalbe ? "1" : "0";
            Settings.Global.putString(context.getContentResolver(), key, value);
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "setGlobalSettingsEnable key: " + key + " e: " + e);
        }
    }

    /**
     * Stores the words "open" or "close" rather than digits; getSwitchStatus and
     * isVoiceBroadcastClosed read values in this form.
     */
    public static void setSettingsOpened(String key, boolean opened) {
        if (context == null) {
            context = AgentApplication.getContext();
        }
        try {
            String value = opened ? "open" : "close";
            Settings.System.putString(context.getContentResolver(), key, value);
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "setSettingsOpened key: " + key + " e: " + e);
        }
    }

    /**
     * Card type 15 is always on, 16 follows the wake-up state for the current mode, 17 reads the
     * key-input System setting and 103 returns a preference that defaults to true.
     */
    public boolean getSwitchStatus(int cardType) {
        String status = "";
        switch (cardType) {
            case 15:
                status = "open";
                break;
            case 16:
                if (DeviceUtils2.isWakeupOnForCurrentMode()) {
                    status = "open";
                    break;
                } else {
                    status = "close";
                    break;
                }
            case 17:
                status = Settings.System.getString(context.getContentResolver(), "jovi_key_input");
                break;
            case 103:
                return (boolean) AgentPreferences.getDefaultValue("forbiden_aikey_when_land", true);
            default:
                LogUtils.i("SettingsUtil", "updateSwitchStatus cardType is other card");
                break;
        }
        // Only the exact word "close" gives false: null from an unset setting, the empty default
        // or any other text reads as on. For example, card type 42 leaves status empty and returns
        // true.
        return "open".equals(status) || !"close".equals(status);
    }

    /**
     * Keeps the preference and the System setting in step; isVoiceBroadcastClosed reads only the
     * setting.
     */
    public void setVoiceBroadcast(boolean open) {
        AgentPreferences.commitDefaultValue("voice_broadcast", open);
        setSettingsOpened("voice_broadcast", open);
    }

    /**
     * True only when the setting holds exactly "close"; an unset setting reads as not closed.
     */
    public boolean isVoiceBroadcastClosed() {
        ContentResolver mCtr = context.getContentResolver();
        return "close".equals(Settings.System.getString(mCtr, "voice_broadcast"));
    }


    /**
     * A switch event is reported only when the requested state differs from the current one.
     * Voiceprint devices, or tablets whose voiceprint check fails, then save the preference and
     * switch wake-up directly; otherwise only soft-wake-up devices get the enhance flag, and other
     * devices change nothing.
     */
    public void setVoiceWakeup(boolean open) {
        if (getSwitchStatus(16) != open) {
            DataReportUtil.getInstance().reportSwitchState("014|005|01|032", open);
        }
        if (DeviceUtils2.isVoiceprintSupported() || (TabletUtils.isTablet() && !DeviceUtils2.checkPadVoiceprintEnabled(false))) {
            AgentPreferences.commitDefaultValue("voice_wakeup", Boolean.valueOf(open));
            DeviceUtils2.switchVoiceWakeup(open);
        } else if (DeviceUtils2.isSoftWakeupSupported()) {
            DeviceUtils2.setWakeupEnhanceEnabled(open);
        }
    }


    /**
     * Writes both the preference and the "open"/"close" setting that getSwitchStatus(17) reads
     * back.
     */
    public void setJoviKeyInput(boolean open) {
        AgentPreferences.commitDefaultValue("jovi_key_input", Boolean.valueOf(open));
        setSettingsOpened("jovi_key_input", open);
    }

    public void setLockScreenPhoneCallNoLimited(boolean open) {
        AgentPreferences.commitDefaultValue("lock_screen_phone_call_no_limited", Boolean.valueOf(open));
        setSettingsOpened("lock_screen_phone_call_no_limited", open);
    }

    /**
     * Reads only the preference, true when it was never written; the System setting written beside
     * it is not consulted.
     */
    public boolean isLockScreenPhoneCallNoLimited() {
        return (boolean) AgentPreferences.getDefaultValue("lock_screen_phone_call_no_limited", true);
    }

    /**
     * In personal hotspot mode, as ActivityFlagUtil reports it, the platform face service is asked
     * by reflection about the current user's templates; otherwise FaceDetectManager's singleton is
     * asked. Any reflection failure is logged and gives false.
     */
    public boolean hasFaceIdEnrolled() {
        boolean z = false;
        if (ActivityFlagUtil.isPersonalHotspotMode()) {
            try {
                Context obj = context;
                Object am = obj.getSystemService("activity");
                // getCurrentUser is invoked by reflection on the activity service object, and the
                // user id it returns is passed to hasEnrolledTemplates.
                Integer currentUser = (Integer) am.getClass().getMethod("getCurrentUser", new Class[0]).invoke(am, new Object[0]);
                obj = context;
                Object faceMgr = obj.getSystemService("face");
                Boolean enrolled = (Boolean) faceMgr.getClass().getMethod("hasEnrolledTemplates", new Class[]{Integer.TYPE}).invoke(faceMgr, new Object[]{currentUser});
                // A null result from the reflected call reads as not enrolled.
                if (enrolled != null) {
                    if (enrolled.booleanValue()) {
                        z = true;
                    }
                }
                return z;
            } catch (Exception e) {
                LogUtils.e("SettingsUtil", "error is: " + e);
            }
        } else {
            try {
                Class clazz = Class.forName("com.vivo.framework.facedetect.FaceDetectManager");
                Method method = clazz.getDeclaredMethod("getInstance", new Class[0]);
                method.setAccessible(true);
                Object instance = method.invoke(null, new Object[0]);
                method = clazz.getDeclaredMethod("hasFaceID", new Class[0]);
                method.setAccessible(true);
                z = ((Boolean) method.invoke(instance, new Object[0])).booleanValue();
                LogUtils.i("SettingsUtil", "hasFaceId: " + z);
                return z;
            } catch (Exception e2) {
                LogUtils.e("SettingsUtil", "error is: " + e2);
            }
        }
        return false;
    }

    /**
     * Hotspot mode accepts either of two face-biometrics system features; otherwise the support
     * property must be exactly "1", with "0" as its default.
     */
    public boolean hasFaceUnlock() {
        boolean z = false;
        if (ActivityFlagUtil.isPersonalHotspotMode()) {
            try {
                if (context.getPackageManager().hasSystemFeature("android.hardware.biometrics.face")
                        || context.getPackageManager().hasSystemFeature("vendor.vivo.hardware.biometrics.face")) {
                    z = true;
                }
            } catch (Exception e) {
                LogUtils.e("SettingsUtil", "", e);
            }
        } else {
            z = "1".equals(SystemProperties.get("persist.vivo.facedetect.support", "0"));
        }
        LogUtils.i("SettingsUtil", "hasFaceUnlock: " + z);
        return z;
    }

    /**
     * Uses the passed context, not the shared one; below API 23, without a fingerprint service or
     * on any exception the answer is false.
     */
    public boolean hasEnrolledFingerprint(Context context) {
        boolean z = false;
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService("fingerprint");
            if (fingerprintManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    z = fingerprintManager.hasEnrolledFingerprints();
                }
            }
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "", e);
        }
        return z;
    }

    /**
     * Unlike the other checks, an exception here yields true, so an unknown answer is treated as
     * supported.
     */
    public boolean isSupportFingerprint() {
        try {
            Boolean isSupport = Boolean.valueOf(context.getPackageManager().hasSystemFeature("android.hardware.fingerprint"));
            LogUtils.i("SettingsUtil", "isSupportFinger: " + isSupport);
            return isSupport.booleanValue();
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "", e);
            return true;
        }
    }

    /**
     * Asks LockPatternUtils about the calling user; exceptions are logged and read as not secure.
     */
    public boolean isLockPatternSecure(Context context) {
        boolean isSec = false;
        try {
            isSec = new LockPatternUtils(context).isSecure(UserHandle.myUserId());
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "", e);
        }
        return isSec;
    }

    /**
     * Clamps before writing: multi-level screens take 20 to 2047 in the multi-level key, others 2
     * to 255 in the standard key. For example, 3000 on a multi-level screen is stored as 2047, and
     * 1 on a standard screen as 2.
     */
    public void setLuminance(int value, boolean isSupportMultiLevel) {
        LogUtils.i("SettingsUtil", "setLuminance before: " + value);
        if (isSupportMultiLevel) {
            if (value < 20) {
                value = 20;
            } else if (value > 2047) {
                value = 2047;
            }
        } else if (value < 2) {
            value = 2;
        } else if (value > 255) {
            value = 255;
        }
        LogUtils.i("SettingsUtil", "setLuminance: " + value);
        Settings.System.putInt(context.getContentResolver(), isSupportMultiLevel ? "screen_brightness_mutilevel" : "screen_brightness", value);
    }

    /**
     * Writes the float brightness key directly, with no clamping.
     */
    public void setLuminanceForR(float value) {
        LogUtils.i("SettingsUtil", "setLuminance for R: " + value);
        Settings.System.putFloat(context.getContentResolver(), "screen_brightness_float", value);
    }

    /**
     * Reads the same key that setLuminance chose for the flag; a missing setting returns 0.
     */
    public int getLuminance(boolean isSupportMultiLevel) {
        try {
            if (isSupportMultiLevel) {
                return Settings.System.getInt(context.getContentResolver(), "screen_brightness_mutilevel");
            }
            return Settings.System.getInt(context.getContentResolver(), "screen_brightness");
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.e("SettingsUtil", "", e);
            return 0;
        }
    }

    public float getLuminanceForR() {
        try {
            return Settings.System.getFloat(context.getContentResolver(), "screen_brightness_float");
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.e("SettingsUtil", "", e);
            return 0.0f;
        }
    }

    /**
     * Turns a stored brightness into a slider position. With a mapping, the mapped value is
     * shifted so the mapping's minimum becomes 0; without one, the clamp minimum from setLuminance
     * is subtracted, so multi-level 120 gives 100 and standard 2 gives 0.
     */
    public int settingToProgress(int value, boolean isSupportMultiLevel) {
        int temp;
        if (this.brightMapping == null) {
            this.brightMapping = new BrightMapping(context);
        }
        if (this.brightMapping.isNeedBrightMapping()) {
            temp = this.brightMapping.settingMappingToProgress(value);
            return temp - this.brightMapping.getBrightProgressMin();
        } else if (isSupportMultiLevel) {
            return value - 20;
        } else {
            return value - 2;
        }
    }

    /**
     * Looks up settingFloatMappingToProgress by name on the mapping object; if the lookup or the
     * call fails, 0 is returned.
     */
    public int settingToProgressForR(float value) {
        if (this.brightMapping == null) {
            this.brightMapping = new BrightMapping(context);
        }
        try {
            Method method = this.brightMapping.getClass().getDeclaredMethod("settingFloatMappingToProgress", new Class[]{Float.TYPE});
            int progress = ((Integer) method.invoke(this.brightMapping, new Object[]{Float.valueOf(value)})).intValue();
            LogUtils.i("SettingsUtil", "settingToProgressForR: " + progress);
            return progress;
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "settingToProgressForR: ", e);
            return 0;
        }
    }

    /**
     * Inverse of settingToProgress: the mapping's minimum or the clamp minimum is added back, so
     * progress 100 on a multi-level screen returns 120.
     */
    public int progressToSetting(int progress, boolean isSupportMultiLevel) {
        int setting;
        boolean isMap = this.brightMapping.isNeedBrightMapping();
        LogUtils.d("SettingsUtil", "need map: " + isMap);
        if (isMap) {
            setting = this.brightMapping.progressMappingToSetting(progress + this.brightMapping.getBrightProgressMin());
        } else if (isSupportMultiLevel) {
            setting = progress + 20;
        } else {
            setting = progress + 2;
        }
        return setting;
    }

    /**
     * Reflective inverse of settingToProgressForR; any failure gives 0.0.
     */
    public float progressToSettingForR(int progress) {
        if (this.brightMapping == null) {
            this.brightMapping = new BrightMapping(context);
        }
        try {
            Method method = this.brightMapping.getClass().getDeclaredMethod("progressMappingToSettingFloat", new Class[]{Integer.TYPE});
            float setting = ((Float) method.invoke(this.brightMapping, new Object[]{Integer.valueOf(progress)})).floatValue();
            LogUtils.i("SettingsUtil", "progressToSettingForR: " + setting);
            return setting;
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "progressToSettingForR: ", e);
            return 0.0f;
        }
    }

    /**
     * Builds a fresh mapping, replacing the cached one, and calls the screen multi-level when the
     * mapping's maximum progress exceeds 466.
     */
    public boolean isMultiLevelBrightness() {
        this.brightMapping = new BrightMapping(context);
        boolean isMultiLevel = this.brightMapping.getBrightProgressMax() > 466;
        LogUtils.d("SettingsUtil", "isMultiLevel: " + isMultiLevel);
        return isMultiLevel;
    }

    /**
     * Turning auto on while mode is already 1 first writes manual mode 0, broadcasts and waits
     * half a second on the calling thread, so the final write of 1 is a change rather than a
     * repeat. Turning auto off writes 0 directly, and a brightness-changed broadcast follows
     * either way.
     */
    public void setAutoLuminance(boolean isAuto) {
        LogUtils.i("SettingsUtil", "setAutoLuminance: " + isAuto);
        if (isAuto) {
            try {
                int brightnessMode = Settings.System.getInt(context.getContentResolver(), "screen_brightness_mode");
                if (brightnessMode == 1) {
                    Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", 0);
                    ActivityLauncher.sendBroadcastSafely(context, new Intent("android.intent.action.BRIGHTNESS_CHANGED"));
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        LogUtils.e("SettingsUtil", "", e);
                    }
                }
            } catch (Settings.SettingNotFoundException e2) {
                LogUtils.e("SettingsUtil", "", e2);
            }
            // Written whether or not the old mode could be read, so a missing setting still ends
            // in automatic mode 1.
            Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", 1);
        } else {
            Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", 0);
        }
        ActivityLauncher.sendBroadcastSafely(context, new Intent("android.intent.action.BRIGHTNESS_CHANGED"));
    }

    /**
     * Gets the default adapter on first use; without the Bluetooth connect permission nothing
     * changes and false is returned, otherwise the adapter's own enable or disable result is
     * passed back.
     */
    public boolean setBluetoothEnabled(boolean open) {
        boolean result = false;
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (PermissionRequester.hasBluetoothConnectPermission()) {
            result = open ? this.bluetoothAdapter.enable() : this.bluetoothAdapter.disable();
        } else {
            LogUtils.w("SettingsUtil", "no bt connect permission!");
        }
        return result;
    }

    /**
     * Notifies the agent, opens the system Bluetooth settings screen, then reports whether that
     * launch succeeded.
     */
    public void openBluetoothSettings(String errorCode, String callerSpeech) {
        EventDispatcher.getInstance().notifyAgent(0);
        Intent intent = new Intent();
        if (ActivityFlagUtil.isNewTaskRequired()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setAction("android.settings.BLUETOOTH_SETTINGS");
        boolean result = ActivityLauncher.startActivitySafely(context, intent);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", errorCode, "2", callerSpeech, result);
    }

    /**
     * Uses the passed context; a package that is not installed reads as disabled.
     */
    public static boolean isApplicationEnabled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            if (ai != null) {
                return ai.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.i("SettingsUtil", "can not find apk");
        }
        return false;
    }

    /**
     * Speaks the prompt, shows a two-button select card and keeps afterPath in installApkPath for
     * installApk.
     */
    public void showPackageInstallCard(String ssml, String errorCode, String afterPath) {
        String negative;
        Map<String, String> options = new HashMap<>();
        String positive = context.getString(R.string.setting_package_install_comfirm);
        negative = context.getString(R.string.setting_package_install_cancel);
        options.put("pbtn", positive);
        options.put("nbtn", negative);
        options.put("installapk", afterPath);
        installApkPath = afterPath;
        Map<String, String> params = CardParams.buildCard(errorCode, "com.android.settings", "", 0, positive, negative);
        EventDispatcher.getInstance().requestNlg(ssml, true);
        SelectCardData cardData = new SelectCardData(ssml, negative, positive, "com.tencent.mm");
        cardData.setFavorFlag(false);
        EventDispatcher.getInstance().requestCardView(cardData, params);
    }

    public void showSelectCard(String errorCode, String ssml, String positive, String negative) {
        Map<String, String> params = CardParams.buildCard(errorCode, "com.android.settings", "", 0, positive, negative);
        EventDispatcher.getInstance().requestNlg(ssml, true);
        EventDispatcher.getInstance().requestCardView(new SelectCardData(ssml, negative, positive), params);
    }

    /**
     * Uses the path saved by the last showPackageInstallCard; it is null if no card was shown yet.
     */
    public void installApk() {
        ActionReportUtil.jumpToAppStore(installApkPath, context.getApplicationContext(), null, null, true, null);
    }

    /**
     * Silent turns ringer vibration off (vibrate type 0, setting 0) and sets ringer mode 0,
     * silent; otherwise only the ringer goes to mode 2, normal, and the vibrate setting keeps its
     * value.
     */
    public void setRingerSilent(boolean silent) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService("audio");
        if (silent) {
            mAudioManager.setVibrateSetting(0, 0);
            mAudioManager.setRingerModeInternal(0);
            return;
        }
        mAudioManager.setRingerModeInternal(2);
    }

    /**
     * True only when game mode is on and the play-mate flag is 1; a null context gives false.
     */
    public boolean isInGameModePlayMate(Context context) {
        boolean z = false;
        if (context != null) {
            int inGameModePlayMate = Settings.System.getInt(context.getContentResolver(), "key_game_play_mate", 0);
            if (isInGameMode(context) && inGameModePlayMate == 1) {
                z = true;
            }
        }
        LogUtils.d("SettingsUtil", "inGameModePlayMate:" + z);
        return z;
    }

    /**
     * A missing setting reads as 0, so game mode defaults to off.
     */
    public boolean isInGameMode(Context context) {
        boolean z = false;
        if (context != null && Settings.System.getInt(context.getContentResolver(), "is_game_mode", 0) == 1) {
            z = true;
        }
        LogUtils.d("SettingsUtil", "inGameMode:" + z);
        return z;
    }

    /**
     * A scan is requested before the toggle; neither result is checked.
     */
    public void setWifiEnabled(boolean open) {
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        wifiManager.startScan();
        wifiManager.setWifiEnabled(open);
    }

    public boolean isWifiEnabled2() {
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        if (wifiManager.isWifiEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Calls setDataEnabled only when the requested state differs from the current one; any
     * exception, including a missing permission, is logged instead of thrown.
     */
    public void setDataNetworkEnabled(boolean isOpen) {
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService("phone");
            boolean currApnEnabled = mTelephonyManager.getDataEnabled();
            if (currApnEnabled != isOpen) {
                mTelephonyManager.setDataEnabled(isOpen);
            }
            LogUtils.i("SettingsUtil", "switchDataNetwork: " + isOpen);
            LogUtils.i("SettingsUtil", "currApnEnabled: " + currApnEnabled);
        } catch (Exception e) {
            LogUtils.i("SettingsUtil", "switchDataNetwork: " + e);
        }
    }

    /** Switch card type 10: the mobile network, which is the mobile data connection. */
    public void setMobileNetworkEnabled(boolean isOpen) {
        setDataNetworkEnabled(isOpen);
    }

    /** Switch card type 55: a system switch the card names by its title, kept as a system setting. */
    public void setSystemSwitchEnabled(boolean isOpen) {
        setSettingsEnable("system_switch_enabled", isOpen);
    }

    /** Switch card type 56: a system option the card names by its title, kept as a system setting. */
    public void setSystemOptionEnabled(boolean isOpen) {
        setSettingsEnable("system_option_enabled", isOpen);
    }

    /** Switch card type 102: the MAC addresses allowed access (comma separated). */
    public void setMacAccessWhiteList(String macList) {
        putGlobalString("mac_access_white_list", macList);
    }

    /** Switch card type 102: the MAC addresses refused access (comma separated). */
    public void setMacAccessBlackList(String macList) {
        putGlobalString("mac_access_black_list", macList);
    }

    /** Switch card type 106: an app's switch; without a package, the switch of all apps. */
    public void setAppSwitchEnabled(String pkg, boolean isOpen) {
        setSettingsEnable(TextUtils.isEmpty(pkg) ? "app_switch_enabled" : pkg + "_switch_enabled", isOpen);
    }

    /**
     * Has no lazy context fetch, so it needs the shared context to be set; write failures are
     * logged.
     */
    private static void putGlobalString(String key, String value) {
        try {
            Settings.Global.putString(context.getContentResolver(), key, value);
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "putGlobalString key: " + key + " e: " + e);
        }
    }

    /**
     * On sets ringer vibration on (type 0, setting 1) and ringer mode 1, vibrate; off sets
     * vibration off and ringer mode 2, normal.
     */
    public void setVibrateMode(boolean isOpen) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService("audio");
        if (isOpen) {
            mAudioManager.setVibrateSetting(0, 1);
            mAudioManager.setRingerModeInternal(1);
        } else {
            mAudioManager.setVibrateSetting(0, 0);
            mAudioManager.setRingerModeInternal(2);
        }
    }

    /**
     * Writes 1 or 0 and logs whether putInt succeeded; that result is not returned to the caller.
     */
    public void setMuteVibration(boolean isOpen) {
        ContentResolver mCtr = context.getContentResolver();
        String str = "SettingsUtil";
        StringBuilder append = new StringBuilder().append("switchMuteVibration: open=").append(isOpen).append(", result=");
        boolean putInt = isOpen ? Settings.System.putInt(mCtr, "vivo_vibrate_in_silent_enable", 1) : Settings.System.putInt(mCtr, "vivo_vibrate_in_silent_enable", 0);
        LogUtils.d(str, append.append(putInt).toString());
    }

    /**
     * Same pattern as setMuteVibration for the in-call vibration key.
     */
    public void setCallingVibration(boolean isOpen) {
        ContentResolver mCtr = context.getContentResolver();
        String str = "SettingsUtil";
        StringBuilder append = new StringBuilder().append("switchCallingVibration: open=").append(isOpen).append(", result=");
        boolean putInt = isOpen ? Settings.System.putInt(mCtr, "vivo_vibrate_when_calling_enable", 1) : Settings.System.putInt(mCtr, "vivo_vibrate_when_calling_enable", 0);
        LogUtils.d(str, append.append(putInt).toString());
    }

    /**
     * Locks or unlocks rotation through RotationPolicy; failures are logged.
     */
    public void setScreenRotationLock(boolean isOpen) {
        try {
            RotationPolicy.setRotationLockForAccessibility(context, isOpen, "ExecutorStatus");
        } catch (Exception e) {
            LogUtils.i("SettingsUtil", "switchScreenLocking: " + e);
        }
    }

    /**
     * Tethering type 0 is Wi-Fi; start passes true to request the provisioning UI and a no-op
     * callback, while stop needs only the type.
     */
    public void setTethering(boolean isOpen) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        DefaultTetheringCallback callback = new DefaultTetheringCallback();
        if (isOpen) {
            cm.startTethering(0, true, callback, null);
        } else {
            cm.stopTethering(0);
        }
    }

    /**
     * States 12 and 13 are enabling and enabled, so a hotspot still starting up already counts as
     * on.
     */
    public boolean isWifiApEnabled() {
        WifiManager mWifiManager = (WifiManager) context.getSystemService("wifi");
        if (mWifiManager.getWifiApState() == 13 || mWifiManager.getWifiApState() == 12) {
            return true;
        }
        return false;
    }

    /**
     * Starts the power-saving service with command 1001 to turn on or 1000 to turn off, then shows
     * a switch card and speaks the reply. errorCode becomes the card's code only when all digits:
     * "405" gives 405, while "E12" or empty gives -1.
     */
    public void setPowerSaving(boolean isOpen, String callerSpeech, String errorCode) {
        int actionType = isOpen ? 1001 : 1000;
        Intent intent = new Intent("intent.action.POWER_MODE_CHANGE_SERVICE");
        intent.putExtra("command", actionType);
        intent.setPackage("com.cymerio.powersaving");
        ActivityLauncher.startServiceSafely(context, intent);
        SettingsSwitchCardData settingsSwitchCardData = new SettingsSwitchCardData(callerSpeech, 10, isOpen,
                !TextUtils.isEmpty(errorCode) && TextUtils.isDigitsOnly(errorCode) ? Integer.parseInt(errorCode) : -1, -1);
        EventDispatcher.getInstance().requestCardView(settingsSwitchCardData);
        EventDispatcher.getInstance().requestNlg(callerSpeech, true);
    }

    /**
     * Type 2 means power saving is on; a missing setting defaults to 1 and reads as off.
     */
    public boolean isPowerSaveMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "power_save_type", 1) == 2;
    }

    /**
     * Sends the same service command as setPowerSaving without the card or spoken reply.
     */
    public void setPowerSavingMode(boolean isOpen) {
        int actionType = isOpen ? 1001 : 1000;
        Intent intent = new Intent("intent.action.POWER_MODE_CHANGE_SERVICE");
        intent.putExtra("command", actionType);
        intent.setPackage("com.cymerio.powersaving");
        ActivityLauncher.startServiceSafely(context, intent);
    }

    /**
     * Writes location mode 3, high accuracy, for on and 0, off, into the Secure table.
     */
    public void setLocationMode(boolean isOpen) {
        ContentResolver mCtr = context.getContentResolver();
        if (isOpen) {
            Settings.Secure.putInt(mCtr, "location_mode", 3);
        } else {
            Settings.Secure.putInt(mCtr, "location_mode", 0);
        }
    }

    /**
     * When PackageSecurityUtils reports a system uid for that package, the global flag is written
     * and the airplane-mode broadcast carries the new state; otherwise
     * ConnectivityManager.setAirplaneMode is called by reflection. Failures on either path are
     * only logged.
     */
    public void setAirplaneMode(boolean isOpen) {
        LogUtils.d("SettingsUtil", "switchAirMode: " + isOpen);
        if (PackageSecurityUtils.isSystemUid("com.vivo.base.agent")) {
            try {
                setGlobalSettingsEnable("airplane_mode_on", isOpen);
                Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
                intent.putExtra("state", isOpen);
                context.sendBroadcast(intent);
            } catch (Exception e) {
                LogUtils.i("SettingsUtil", "switchAirMode: " + e);
            }
        } else {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
                Method method = ConnectivityManager.class.getDeclaredMethod("setAirplaneMode", new Class[]{Boolean.TYPE});
                method.invoke(cm, new Object[]{Boolean.valueOf(isOpen)});
                LogUtils.d("SettingsUtil", "setAirplaneMode");
            } catch (Exception e2) {
                LogUtils.e("SettingsUtil", "setAirplaneMode: ", e2);
            }
        }
    }

    /**
     * Uses the passed context; a missing setting reads as off through the default 0.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) == 1;
    }

    /**
     * Gives the same answer as isAirplaneModeOn for the shared context, but reaches false for a
     * missing setting through the not-found exception.
     */
    public boolean isAirplaneModeEnabled() {
        try {
            return Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on") == 1;
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.e("SettingsUtil", "", e);
            return false;
        }
    }

    /**
     * Calls NotificationManager.setZenMode by reflection with mode 0 to turn do-not-disturb off
     * and mode 1 to turn it on, passing no condition and an empty reason.
     */
    public void setZenMode(boolean isOpen) {
        LogUtils.d("SettingsUtil", "setZenMode6_0 on\uff1a " + isOpen);
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService("notification");
            Method setZenModes = mNotificationManager.getClass().getDeclaredMethod("setZenMode", new Class[]{Integer.TYPE, Uri.class, String.class});
            if (!isOpen) {
                setZenModes.invoke(mNotificationManager, new Object[]{Integer.valueOf(0), null, ""});
            } else {
                setZenModes.invoke(mNotificationManager, new Object[]{Integer.valueOf(1), null, ""});
            }
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "setZenMode6_0 e", e);
        }
    }

    /**
     * Updates the number-mark provider's recognise flag; with no selection, the provider decides
     * which rows change.
     */
    public void setNumberMarkRecognize(boolean isOpen) {
        Uri recognizeUri = Uri.parse("content://numbermark/get_recognize_setting");
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("recognize_setting", Boolean.valueOf(isOpen));
        cr.update(recognizeUri, values, null, null);
    }

    /**
     * Reads the media button receiver, falling back to a second key when empty, and keeps the text
     * before the first "/". If that part holds "{", the text after the first "{" is returned:
     * "x{com.example.app/Rcv" gives "com.example.app". A value missing from both keys throws
     * inside the try and returns null.
     */
    public String getFocusMediaPackage() {
        try {
            String mediaButtonReceiver = Settings.Secure.getString(context.getContentResolver(), "media_button_receiver");
            if (TextUtils.isEmpty(mediaButtonReceiver)) {
                mediaButtonReceiver = Settings.Secure.getString(context.getContentResolver(), "vivo_media_button_receiver");
            }
            String packageName = mediaButtonReceiver.split("/")[0];
            if (packageName.contains("{")) {
                return packageName.split("\\{")[1];
            }
            LogUtils.d("SettingsUtil", "get focus media " + packageName);
            return packageName;
        } catch (Exception e) {
            LogUtils.i("SettingsUtil", "e: " + e);
            LogUtils.e("SettingsUtil", "", e);
            return null;
        }
    }

    /**
     * True only when pkg is non-empty and contains one of a fixed list of player package names;
     * the match is by substring, so a package that merely contains a listed name also counts.
     */
    public boolean isMusicApp(String pkg) {
        return (pkg == null || TextUtils.isEmpty(pkg) || (!pkg.contains("com.netease.cloudmusic") && !pkg.contains("cn.kuwo.player") && !pkg.contains("com.android.VideoPlayer") && !pkg.contains("com.tencent.qqmusic") && !pkg.contains("com.kugou.android") && !pkg.contains("com.ting.mp3.android") && !pkg.contains("com.sds.android.ttpod") && !pkg.contains("com.duomi.android") && !pkg.contains("fm.xiami.main") && !pkg.contains("com.douban.radio") && !pkg.contains("com.douban.radio") && !pkg.contains("com.android.bbkmusic"))) ? false : true;
    }

    /**
     * Returns false without acting when the security app's version is blocked, otherwise true even
     * for an unknown package. Versions above 700000 get a targeted broadcast with the uid to
     * reject; older ones get the uid appended to a "|"-separated System setting and a plain
     * broadcast.
     */
    public boolean setNetworkRejected(String pkg) {
        if (isImanagerVersionBlocked()) {
            return false;
        }
        // An empty package reuses the last one; a given package becomes the new last one, shared
        // with setNetworkAllowed and setWifiFirewall.
        if (TextUtils.isEmpty(pkg)) {
            pkg = this.lastPackageName;
        } else {
            this.lastPackageName = pkg;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo uid = pm.getApplicationInfo(pkg, 0);
            if (AppIconManager.getInstance().getVersionCode("com.cymerio.secure") > 700000) {
                Intent intent = new Intent("iqoo.secure.action_fire_wall_changed");
                intent.putExtra("data_reject_uids", new int[]{uid.uid});
                intent.putExtra("pkg_name", "com.vivo.agent");
                intent.setPackage("com.cymerio.secure");
                ActivityLauncher.sendBroadcastSafely(context, intent);
            } else {
                String stored = Settings.System.getString(context.getContentResolver(), "firewall_reject_3g_uids");
                // A null setting starts from empty, so uid 10200 gives "|10200", and "|10123"
                // becomes "|10123|10200"; a uid already present is appended again.
                String value = (stored == null ? "" : stored) + "|" + String.valueOf(uid.uid);
                Settings.System.putString(context.getContentResolver(), "firewall_reject_3g_uids", value);
                Intent intent2 = new Intent("iqoo.secure.action_fire_wall_changed");
                ActivityLauncher.sendBroadcastSafely(context, intent2);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("SettingsUtil", "", e);
        }
        return true;
    }

    /**
     * Allowing counterpart of setNetworkRejected: newer versions get the uid in the allow extra,
     * older ones have it removed from the stored reject list. Exceptions of any kind are logged
     * and true is still returned.
     */
    public boolean setNetworkAllowed(String pkg) {
        if (isImanagerVersionBlocked()) {
            return false;
        }
        if (TextUtils.isEmpty(pkg)) {
            pkg = this.lastPackageName;
        } else {
            this.lastPackageName = pkg;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo uid = pm.getApplicationInfo(pkg, 0);
            if (AppIconManager.getInstance().getVersionCode("com.cymerio.secure") > 700000) {
                Intent intent = new Intent("iqoo.secure.action_fire_wall_changed");
                intent.putExtra("data_allow_uids", new int[]{uid.uid});
                intent.putExtra("pkg_name", "com.vivo.agent");
                intent.setPackage("com.cymerio.secure");
                ActivityLauncher.sendBroadcastSafely(context, intent);
            } else {
                String uidStr = String.valueOf(uid.uid);
                String mobileReject = "|" + uidStr;
                String old = Settings.System.getString(context.getContentResolver(), "firewall_reject_3g_uids");
                String value = old;
                // The whole "|uid" entry is removed first, and the bare uid is tried only if that entry
                // is absent. For example, "|10123|10200" minus uid 10200 becomes "|10123".
                if ((old + "|").contains(mobileReject + "|")) {
                    value = (old + "|").replace(mobileReject + "|", "|");
                    value = value.substring(0, value.length() - 1);
                } else if (old.equals(uidStr) || old.startsWith(uidStr + "|")) {
                    value = old.substring(uidStr.length());
                }
                Settings.System.putString(context.getContentResolver(), "firewall_reject_3g_uids", value);
                Intent intent2 = new Intent("iqoo.secure.action_fire_wall_changed");
                context.sendBroadcast(intent2);
            }
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "", e);
        }
        return true;
    }

    /**
     * Allows or rejects Wi-Fi for the package's uid through the same broadcast, without the
     * version or blocked checks; empty packages follow the same last-package rule.
     */
    public void setWifiFirewall(String pkg, boolean isOpen) {
        if (TextUtils.isEmpty(pkg)) {
            pkg = this.lastPackageName;
        } else {
            this.lastPackageName = pkg;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo uid = pm.getApplicationInfo(pkg, 0);
            Intent intent = new Intent("iqoo.secure.action_fire_wall_changed");
            if (isOpen) {
                intent.putExtra("wifi_allow_uids", new int[]{uid.uid});
            } else {
                intent.putExtra("wifi_reject_uids", new int[]{uid.uid});
            }
            intent.putExtra("pkg_name", "com.vivo.agent");
            intent.setPackage("com.cymerio.secure");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "", e);
        }
    }

    /**
     * True only for versions above 700000 whose version name is not the blocked one, matching the
     * two checks in the firewall setters.
     */
    public boolean isFirewallSupported() {
        return AppIconManager.getInstance().getVersionCode("com.cymerio.secure") > 700000 && !isImanagerVersionBlocked();
    }

    /**
     * Compares the installed version name with one fixed string; a match makes both network
     * setters return false.
     */
    public boolean isImanagerVersionBlocked() {
        boolean z = false;
        LogUtils.d("SettingsUtil", "imanager version: " + AppIconManager.getInstance().getVersionName("com.cymerio.secure"));
        if ("9.9.9.9".equals(AppIconManager.getInstance().getVersionName("com.cymerio.secure"))) {
            z = true;
        }
        return z;
    }

    /**
     * Static and relies on the shared context being set; any failure to read the call UI package
     * gives false.
     */
    public static boolean isCallBlockSupported() {
        PackageManager pm = context.getPackageManager();
        try {
            int version = 0;
            try {
                // Without GET_META_DATA, metaData would be null. The absence
                // of "call_block_version" reads as 0, and version 2 or higher is required.
                ApplicationInfo ai = pm.getApplicationInfo("com.android.incallui", PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    version = ai.metaData.getInt("call_block_version");
                }
            } catch (Exception e) {
                LogUtils.e("SettingsUtil", "", e);
                return false;
            }
            return version >= 2;
        } catch (Throwable th) {
        }
        return false;
    }

    /**
     * subId -10 reuses the last id passed in; any other id is remembered. setRoamingData(2, 1)
     * writes data_roaming2=1, and a later setRoamingData(-10, 0) writes data_roaming2=0.
     */
    public static void setRoamingData(int subId, int enable) {
        if (subId == -10) {
            subId = roamingSubId;
        } else {
            roamingSubId = subId;
        }
        Settings.Global.putInt(context.getContentResolver(), "data_roaming" + subId, enable);
    }

    /**
     * Writes the preference read by getSwitchStatus(103) and the matching open/close System
     * setting.
     */
    public static void setForbidAiKeyWhenLand(boolean isOpen) {
        AgentPreferences.commitDefaultValue("forbiden_aikey_when_land", isOpen);
        setSettingsOpened("forbiden_aikey_when_land", isOpen);
    }

    public boolean isForbidAiKeyWhenLand() {
        return getSwitchStatus(103);
    }

    /**
     * The count lives in the default preferences and is 0 when never written.
     */
    public int getForbidAiKeyWhenLandCount(Context context) {
        return ((Integer) AgentPreferences.getDefaultValue("forbiden_aikey_when_land_count", 0)).intValue();
    }

    public void setForbidAiKeyWhenLandCount(Context context, int count) {
        AgentPreferences.putDefaultValue("forbiden_aikey_when_land_count", count);
    }

    public boolean isJoviKeyInputEnabled() {
        return getSwitchStatus(17);
    }

    /**
     * When never set, the default is whether the AI key is supported (non-zero), so devices
     * without the key read false.
     */
    public static boolean isRemindForbidAiKey(Context context) {
        return ((Boolean) AgentPreferences.getDefaultValue("remind_forbiden_aikey", Boolean.valueOf(SettingsUtils.getAiKeySupported() != 0))).booleanValue();
    }

    public static void setRemindForbidAiKey(Context context, boolean isRemind) {
        AgentPreferences.putDefaultValue("remind_forbiden_aikey", Boolean.valueOf(isRemind));
    }

    public void setHeadsetToggle(Context context, boolean isOpen) {
        AgentPreferences.commitDefaultValue("headset_toggle", isOpen);
    }

    /**
     * Preference only, false when never written.
     */
    public boolean isHeadsetToggle(Context context) {
        return ((Boolean) AgentPreferences.getDefaultValue("headset_toggle", Boolean.valueOf(false))).booleanValue();
    }

    public void setVoiceWakeupFeedback(Context context, boolean isOpen) {
        AgentPreferences.commitDefaultValue("voicewakeup_feedback", isOpen);
    }

    /**
     * On only when its preference, true by default, is set and the base instruction dialog has not
     * been shown.
     */
    public boolean isVoiceWakeupFeedback(Context context) {
        return ((Boolean) AgentPreferences.getDefaultValue("voicewakeup_feedback", true)).booleanValue() && !AppSettings.getInstance().isBaseInstructionDialogShown();
    }

    public boolean isPackageInstalled(String pkg) {
        try {
            // MATCH_UNINSTALLED_PACKAGES also matches packages that are uninstalled but whose data is kept. Any
            // failure reads as not installed.
            if (context.getPackageManager().getApplicationInfo(pkg, PackageManager.MATCH_UNINSTALLED_PACKAGES) != null) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "", e);
        }
        return false;
    }

    /**
     * The receiver component depends on the car-mode support property; both targets get the same
     * action, state 1 for on or 0 for off, and an enter_from tag.
     */
    public static void setCarMode(boolean isOpen) {
        Intent carIntent = new Intent();
        if (isJoviCarModeSupported()) {
            carIntent.setComponent(new ComponentName("com.vivo.assistant", "com.vivo.carmode.CarModeReceiver"));
            carIntent.setAction("vivo.intent.action.CAR_MODE_CHANGED");
        } else {
            carIntent.setComponent(new ComponentName("com.vivo.carmode", "com.vivo.carmode.CarModeReceiver"));
            carIntent.setAction("vivo.intent.action.CAR_MODE_CHANGED");
        }
        if (isOpen) {
            carIntent.putExtra("state", 1);
        } else {
            carIntent.putExtra("state", 0);
        }
        carIntent.putExtra("enter_from", "jovi_voice");
        ActivityLauncher.sendBroadcastSafely(context, carIntent);
    }

    /**
     * Only the exact string "1" counts as enabled; unset or any other text reads as off.
     */
    public static boolean isRefusedCallEnabled() {
        ContentResolver cr = context.getContentResolver();
        boolean isRefused = false;
        String refuseValue = Settings.System.getString(cr, "refused_call_enabled");
        if (!TextUtils.isEmpty(refuseValue) && "1".equals(refuseValue)) {
            isRefused = true;
        }
        return isRefused;
    }

    public static boolean isGameDoNotDisturb() {
        ContentResolver cr = context.getContentResolver();
        return Settings.System.getInt(cr, "game_do_not_disturb", 0) == 1;
    }

    /**
     * Both car-mode properties default to 0, so a missing property means unsupported.
     */
    public static boolean isCarModeSupported() {
        return SystemPropertyUtil.getIntProperty("persist.vivo.carmode.support", 0) == 1;
    }

    public static boolean isJoviCarModeSupported() {
        return SystemPropertyUtil.getIntProperty("persist.vivo.jovicarmode.support", 0) == 1;
    }

    public static boolean isDriveModeEnabled() {
        return Settings.System.getInt(AgentApplication.getContext().getContentResolver(), "drive_mode_enabled", 0) == 1;
    }

    /**
     * Toggles background data restriction through NetworkPolicyManager; a null manager is logged
     * and nothing changes.
     */
    public static void setRestrictBackground(boolean isEnabled) {
        NetworkPolicyManager mPolicyManager = NetworkPolicyManager.from(context);
        if (mPolicyManager != null) {
            mPolicyManager.setRestrictBackground(isEnabled);
        } else {
            LogUtils.e("SettingsUtil", "openSaveDataFlow failed, because mPolicyManager is null!");
        }
    }

    /**
     * Characters from index 4 of the ROM tag are parsed as a float and compared: a tag whose tail
     * is "12.0" passes for 11.5. An empty tag or a non-numeric tail gives false.
     */
    public static boolean isRomVersionAtLeast(float minVersion) {
        String romVersionTag = getRomVersion();
        if (!romVersionTag.isEmpty()) {
            try {
                if (Float.valueOf(romVersionTag.substring(4)).floatValue() >= minVersion) {
                    return true;
                }
            } catch (NumberFormatException e) {
                LogUtils.e("SettingsUtil", "", e);
            }
        }
        return false;
    }

    public static String getRomVersion() {
        String romVersionTag = SystemProperties.get("ro.vivo.rom.version");
        LogUtils.d("SettingsUtil", "romVersion: " + romVersionTag);
        return romVersionTag;
    }

    /**
     * Stored as 1 or 0 in the Global table; isTtsFileNeedUpdate treats a missing key as false.
     */
    public static void setTtsFileNeedUpdate(boolean need) {
        Settings.Global.putInt(AgentApplication.getContext().getContentResolver(), "tts_file_need_update", need ? 1 : 0);
    }

    public static boolean isTtsFileNeedUpdate() {
        try {
            if (Settings.Global.getInt(AgentApplication.getContext().getContentResolver(), "tts_file_need_update") == 1) {
                return true;
            }
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.e("SettingsUtil", "", e);
        }
        return false;
    }

    /**
     * Only processes at importance 100, the foreground level, are considered, and the process name
     * must equal the package name exactly, so a process with a ":" suffix does not match. A null
     * context, empty package or empty process list gives false.
     */
    public boolean isAppForeground(Context context, String packageName) {
        LogUtils.d("SettingsUtil", "isAppForeground: " + packageName);
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager.getRunningAppProcesses();
        if (appList != null && appList.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo process : appList) {
                LogUtils.d("SettingsUtil", "isAppForeground: " + process.processName + "--" + process.importance);
                if (process.importance == 100) {
                    LogUtils.d("SettingsUtil", "isAppForeground: " + process.processName);
                    if (packageName.equals(process.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Card 7 picks a hotspot label by mode, 18 a car-mode label by support, 27 and 35 read app
     * labels with a bundled APK path as fallback; other types give an empty string.
     */
    public static String getCardTypeName(int cardType) {
        String appLabel = "";
        switch (cardType) {
            case 7:
                if (ActivityFlagUtil.isPersonalHotspotMode()) {
                    return context.getString(R.string.setting_person_hotpot);
                }
                return context.getString(R.string.setting_wlan_hotpot);
            case 18:
                if (isJoviCarModeSupported()) {
                    return context.getString(R.string.setting_jovicar_name_nlg);
                }
                return context.getString(R.string.setting_carmode_name_nlg);
            case 27:
                return getAppLabel("com.vivo.assistant", "/system/app/VivoAssistant/VivoAssistant.apk");
            case 35:
                return getAppLabel("com.vivo.hiboard", "/system/app/HiBoard/HiBoard.apk");
            default:
                return appLabel;
        }
    }

    /**
     * The installed app's label comes first; only if that is empty and a path is given is the APK
     * parsed, and the file must exist and parse.
     */
    private static String getAppLabel(String pkg, String apkPath) {
        PackageManager pm = context.getPackageManager();
        String label = "";
        try {
            label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (label.isEmpty() && !TextUtils.isEmpty(apkPath)) {
            PackageInfo pkgInfo = getPackageArchiveInfo2(context, apkPath);
            File file = new File(apkPath);
            if (file.exists() && pkgInfo != null) {
                label = getLabelFromApk(context, pkgInfo.applicationInfo, file);
            }
        }
        return label;
    }

    /**
     * Parses the archive with no flags; the package manager returns null when the file cannot be
     * parsed.
     */
    private static PackageInfo getPackageArchiveInfo2(Context context, String path) {
        LogUtils.i("SettingsUtil", "file path is : " + path);
        return context.getPackageManager().getPackageArchiveInfo(path, 0);
    }

    /**
     * Loads the APK's resources through a new AssetManager whose addAssetPath is called by
     * reflection, then builds Resources with the current display metrics and configuration to look
     * up the label. Falls back to the non-localised label, then the package name; returns an empty
     * string if the AssetManager could not be created.
     */
    private static String getLabelFromApk(Context context, ApplicationInfo appInfo, File file) {
        String filePath = file.getAbsolutePath();
        Resources resources = context.getResources();
        CharSequence titleName = null;
        AssetManager assmg = null;
        Constructor<AssetManager> assetConstruct = null;
        try {
            assetConstruct = AssetManager.class.getConstructor(new Class[0]);
            assmg = assetConstruct.newInstance(new Object[0]);
            Method addAssetPdah = AssetManager.class.getDeclaredMethod("addAssetPath", new Class[]{String.class});
            addAssetPdah.setAccessible(true);
            addAssetPdah.invoke(assmg, new Object[]{filePath});
        } catch (Exception e) {
            LogUtils.v("SettingsUtil", "getAppInfo exception e " + e.toString());
        }
        // A failure in addAssetPath still leaves both objects set, so the lookup then throws
        // not-found and the fallbacks below supply the label.
        if (!(assetConstruct == null || assmg == null)) {
            resources = new Resources(assmg, resources.getDisplayMetrics(), resources.getConfiguration());
            // labelRes 0 means the APK declares no label resource, so the lookup is skipped.
            if (appInfo.labelRes != 0) {
                try {
                    titleName = resources.getText(appInfo.labelRes);
                } catch (Resources.NotFoundException e2) {
                }
            }
            if (titleName == null) {
                if (appInfo.nonLocalizedLabel != null) {
                    titleName = appInfo.nonLocalizedLabel;
                } else {
                    titleName = appInfo.packageName;
                }
            }
            LogUtils.i("SettingsUtil", "name is " + titleName);
            if (titleName != null) {
                return titleName.toString();
            }
        }
        return "";
    }

    /**
     * A missing setting reads as off.
     */
    public static boolean isLauncherInfiniteScrolling() {
        return Settings.System.getInt(context.getContentResolver(), "launcher_infinite_scrolling_enable", 0) == 1;
    }

    /**
     * Returns 0 when unsupported or on failure, -1 when the model check blocks turning on,
     * otherwise the switch result. ROM 12 or later calls UiModeManager.setNightModeActivated and
     * maps its boolean to 1 or 0; earlier ROMs call the night-mode controller, whose result is not
     * read, so switched stays 1.
     */
    public static int setNightMode(boolean open) {
        boolean supported = isNightModeSupported();
        int result = 0;
        if (!supported) {
            return 0;
        }
        // On PD1923/PD1924 night mode cannot be turned on while DC dimming is active.
        if (!productModel.contains("PD1923") && !productModel.contains("PD1924") || !open || !isDcDimmingEnabled()) {
            try {
                // Full-screen state is disabled before switching; it is told of a night-mode
                // change only if the usage counter changed during the switch.
                FullScreenStateHolder.getInstance().setEnabled(false);
                // A missing counter reads as 100 both before and after, so an unset counter never
                // triggers the notification.
                int usedBefore = Settings.System.getInt(AgentApplication.getContext().getContentResolver(), "vivo_nightmode_used", 100);
                boolean isRom12 = RomVersionUtil.isRomAtLeast12();
                int switched = 1;
                if (isRom12) {
                    UiModeManager uiModeManager = (UiModeManager) context.getSystemService("uimode");
                    Method method = UiModeManager.class.getDeclaredMethod("setNightModeActivated", boolean.class);
                    method.setAccessible(true);
                    switched = ((Boolean) method.invoke(uiModeManager, open)).booleanValue() ? 1 : 0;
                } else {
                    Class<?> clazz = Class.forName("vivo.app.nightmode.NightModeController");
                    Method getInstance = clazz.getDeclaredMethod("getInstance");
                    getInstance.setAccessible(true);
                    Object controller = getInstance.invoke(null);
                    Method switchNightMode = clazz.getDeclaredMethod("switchNightMode", Context.class, boolean.class);
                    switchNightMode.setAccessible(true);
                    switchNightMode.invoke(controller, context, open);
                }
                if (usedBefore != Settings.System.getInt(AgentApplication.getContext().getContentResolver(), "vivo_nightmode_used", 100)) {
                    FullScreenStateHolder.getInstance().notifyNightModeChanged(false);
                }
                result = switched;
            } catch (Exception e) {
                LogUtils.e("SettingsUtil", "error!", e);
            }
            return result;
        }
        return -1;
    }

    /**
     * Asks FtFeature by reflection for the night-mode feature; any failure gives false.
     */
    public static boolean isNightModeSupported() {
        boolean support = false;
        try {
            support = ((Boolean) Class.forName("android.util.FtFeature").getDeclaredMethod("isFeatureSupport", new Class[]{String.class}).invoke(null, new Object[]{"vivo.software.nightmode"})).booleanValue();
            LogUtils.i("SettingsUtil", "isSupportNightMode: " + support);
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "", e);
        }
        return support;
    }

    public static boolean isDcDimmingEnabled() {
        int enabled = Settings.System.getInt(context.getContentResolver(), "vivo_dc_dimming_enabled", 0);
        if (enabled > 0) {
            return true;
        }
        return false;
    }

    public static boolean isFeatureFlagSet() {
        return SettingsUtils.getAiKeySupported() != 0;
    }

    /**
     * Writes 1 or 0 to the System switch and the same state to preferences.
     */
    public static void setPowerWakeup(boolean open) {
        if (open) {
            Settings.System.putInt(context.getContentResolver(), "vivo_jovi_power_wakeup_switch", 1);
        } else {
            Settings.System.putInt(context.getContentResolver(), "vivo_jovi_power_wakeup_switch", 0);
        }
        AgentPreferences.putDefaultValue("power_wakeup", open);
    }

    /**
     * API 30 and later read one property name, earlier levels another. Boolean.valueOf gives true
     * only for "true" in any letter case, so a value of "1" reads false.
     */
    public static boolean isEseSupported() {
        boolean res = false;
        try {
            Method m = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", new Class[]{String.class, String.class});
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                res = Boolean.valueOf((String) m.invoke(null, new Object[]{"persist.vendor.vivo.support.ese", "false"})).booleanValue();
            } else {
                res = Boolean.valueOf((String) m.invoke(null, new Object[]{"persist.vivo.support.ese", "false"})).booleanValue();
            }
            LogUtils.d("SettingsUtil", "checkESESystemProperties: isSupportESE " + res);
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "error reflect to get system property", e);
        }
        return res;
    }

    /**
     * The global NFC flag is written before the adapter call, whatever that call returns; with no
     * adapter nothing is written and false is returned.
     */
    public static boolean setNfcEnabled(boolean isEnabled) {
        boolean result = false;
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter != null) {
            setGlobalSettingsEnable(VivoSettings.Global.NFC_ON, isEnabled);
            if (isEnabled) {
                result = nfcAdapter.enable();
            } else {
                result = nfcAdapter.disable();
            }
        }
        return result;
    }

    /**
     * Needs API 26 or later and looks only at the first activity resolving the action with flag
     * 65536, MATCH_DEFAULT_ONLY; it counts as supported when IManagerCommandBuilder accepts that
     * activity's package. The lookup uses the shared context, not the parameter.
     */
    public static boolean isRestrictedDataAccessSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        List<ResolveInfo> resolveInfos = ExecutorStatus.context.getPackageManager().queryIntentActivities(new Intent("vivo.intent.action.RESTRICTEDDATAACCESS"), 65536);
        Iterator it = resolveInfos.iterator();
        if (!it.hasNext()) {
            return false;
        }
        ResolveInfo resolveInfo = (ResolveInfo) it.next();
        if (resolveInfo == null) {
            return false;
        }
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        if (activityInfo == null) {
            return false;
        }
        if (activityInfo == null || IManagerCommandBuilder.isVivoApk(ExecutorStatus.context.getPackageManager(), activityInfo.applicationInfo.packageName)) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 without the SLA property, 2 when dual Wi-Fi is also "yes", and 1 otherwise; both
     * properties default to "no".
     */
    public static int getSlaSupportLevel(Context context) {
        String hsaFeatrue = SystemPropertyUtil.getProperty("persist.sys.support.sla", "no");
        if (!"yes".equals(hsaFeatrue)) {
            return 0;
        }
        if ("yes".equals(SystemPropertyUtil.getProperty("persist.sys.support.dualwifi", "no"))) {
            return 2;
        }
        return 1;
    }

    /**
     * Any positive value counts as enabled; missing reads as 0.
     */
    public static boolean isCarModeBroadcastEnabled(Context context) {
        if (Settings.System.getInt(context.getContentResolver(), "car_mode_broadcast_enable", 0) > 0) {
            return true;
        }
        return false;
    }

    public static boolean isCarNetworkingCastScreen(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "persist.vivo.car_networking_cast_screen", 0) == 1;
    }

    /**
     * Looks up SuperResolutionManager's singleton by reflection; any failure reads as unsupported.
     */
    public static boolean isSuperResolutionSupported() {
        boolean isSupport = false;
        try {
            Class claze = Class.forName("com.vivo.framework.superresolution.SuperResolutionManager");
            Method getInstance = claze.getMethod("getInstance", new Class[0]);
            Method isDeviceSupportSuperResolution = claze.getMethod("isDeviceSupportSuperResolution", new Class[0]);
            isSupport = ((Boolean) isDeviceSupportSuperResolution.invoke(getInstance.invoke(null, new Object[0]), new Object[0])).booleanValue();
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "", e);
        }
        LogUtils.d("SettingsUtil", "isDeviceSupportSuperResolution: isSupport=" + isSupport);
        return isSupport;
    }

    /**
     * Only stop state 1 counts as stopped; if reflection fails the state stays 0 and the feature
     * reads as not stopped.
     */
    public static boolean isSuperResolutionNotStopped() {
        boolean isNotStooed = false;
        int res = 0;
        try {
            Class claze = Class.forName("com.vivo.framework.superresolution.SuperResolutionManager");
            Object obj = claze.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            Method isSuperResolutionStopped = claze.getMethod("getSuperResolutionStopState", new Class[0]);
            res = ((Integer) isSuperResolutionStopped.invoke(obj, new Object[0])).intValue();
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "", e);
        }
        LogUtils.d("SettingsUtil", "isDeviceStateSupportSuperResolution: res=" + res);
        if (res != 1) {
            isNotStooed = true;
        }
        return isNotStooed;
    }

    /**
     * Sets the stop state, first argument 5, to the inverse of open, then logs the main switch; a
     * missing main-switch setting throws after the state was already set, and that is only logged.
     */
    public static void setSuperResolutionEnabled(boolean open) {
        try {
            Class claze = Class.forName("com.vivo.framework.superresolution.SuperResolutionManager");
            Object obj = claze.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            claze.getMethod("setSuperResolutionStopState", new Class[]{Integer.TYPE, Boolean.TYPE}).invoke(obj, new Object[]{Integer.valueOf(5), Boolean.valueOf(true ^ open)});
            LogUtils.d("SettingsUtil", "openSuperResolution: current switch_main=" + Settings.Global.getInt(context.getContentResolver(), "super_resolution_main"));
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "", e);
        }
    }

    /**
     * Kept in its own preference file, true when never written.
     */
    public static boolean isOtherBluetoothSwitchOn() {
        return ((Boolean) AgentPreferences.getValue("other_bluetooth_file", "other_bluetooth_switch", true)).booleanValue();
    }

    public static void setOtherBluetoothSwitch(boolean isOpen) {
        AgentPreferences.putValue("other_bluetooth_file", "other_bluetooth_switch", Boolean.valueOf(isOpen));
    }

    /**
     * Threshold in whole degrees from a property, 42 when unset.
     */
    public static int getReverseChargeTempThreshold() {
        return SystemProperties.getInt("persist.chg.reverse_tx.batt_therm_thr", 42);
    }

    /**
     * Level 20 or below counts as low; a missing extra reads as 0 and so as low.
     */
    public static boolean isBatteryLow(Intent intent) {
        return getIntentInt(intent, "level", 0) <= 20;
    }

    /**
     * Battery temperature arrives in tenths of a degree and integer division drops the fraction,
     * so 435 gives 43, above the default 42, while 429 gives 42 and is not high.
     */
    public static boolean isBatteryTempHigh(Intent intent) {
        return getIntentInt(intent, "temperature", 0) / 10 > getReverseChargeTempThreshold();
    }

    /**
     * Plugged value 4 is the wireless charger.
     */
    public static boolean isPluggedWireless(Intent intent) {
        return getIntentInt(intent, "plugged", 0) == 4;
    }

    /**
     * A null intent throws inside the try, so each battery check falls back to its default: low
     * battery reads true, the other two false.
     */
    private static int getIntentInt(Intent intent, String intentName, int def) {
        try {
            return intent.getIntExtra(intentName, def);
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "getIntentInt " + intentName, e);
            return def;
        }
    }

    /**
     * Sets the system property and the System setting to the same 1 or 0.
     */
    public static void setReverseWirelessCharge(Context context, boolean isEnable) {
        LogUtils.d("SettingsUtil", "setReverseWirelessCharge value:" + isEnable);
        String value = "0";
        if (isEnable) {
            value = "1";
        }
        SystemProperties.set("sys.vivo.enable_reverse_wireless_charge", value);
        putSystemInt(context, "KEY_REVERSE_WIRELESS_CHARGE", isEnable ? 1 : 0);
    }

    public static void putSystemInt(Context context, String key, int value) {
        Settings.System.putInt(context.getContentResolver(), key, value);
    }

    public static boolean isWirelessChargeSupported() {
        return SystemProperties.getBoolean("persist.vivo.wireless_charge_support", false);
    }

    /**
     * Checks run in order: low level, wireless charging, high temperature; the first that holds
     * shows an answer card and speaks its message. Only when none holds is reverse charging turned
     * on, with a switch card of type 53 and spoken confirmation when isResponse is set. Any
     * exception shows the generic error text.
     */
    public static void notifyReverseChargeState(boolean isResponse) {
        try {
            // With a null receiver nothing stays registered; the call just returns the sticky
            // battery broadcast.
            Intent batteryIntent = ActivityLauncher.registerReceiverWithFlags(context, null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), 2);
            String ssml = context.getString(R.string.setting_reverse_charge_open);
            String content;
            if (isBatteryLow(batteryIntent)) {
                content = context.getString(R.string.setting_reverse_charge_low_power);
                AnswerCardData answerCardData = new AnswerCardData(content);
                answerCardData.setRecommendList(null);
                answerCardData.setStartCardFlag(true);
                EventDispatcher.getInstance().requestCardView(answerCardData);
                EventDispatcher.getInstance().requestNlg(content, true);
            } else if (isPluggedWireless(batteryIntent)) {
                content = context.getString(R.string.setting_reverse_charge_charging);
                AnswerCardData answerCardData = new AnswerCardData(content);
                answerCardData.setRecommendList(null);
                answerCardData.setStartCardFlag(true);
                EventDispatcher.getInstance().requestCardView(answerCardData);
                EventDispatcher.getInstance().requestNlg(content, true);
            } else if (isBatteryTempHigh(batteryIntent)) {
                content = context.getString(R.string.setting_reverse_charge_high_temp);
                AnswerCardData answerCardData = new AnswerCardData(content);
                answerCardData.setRecommendList(null);
                answerCardData.setStartCardFlag(true);
                EventDispatcher.getInstance().requestCardView(answerCardData);
                EventDispatcher.getInstance().requestNlg(content, true);
            } else {
                setReverseWirelessCharge(context, true);
                if (isResponse) {
                    EventDispatcher.getInstance().requestNlg(ssml, true);
                    SettingsSwitchCardData settingsSwitchCardData = new SettingsSwitchCardData(ssml, 53, true);
                    EventDispatcher.getInstance().requestCardView(settingsSwitchCardData);
                }
            }
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", e.getMessage());
            EventDispatcher.getInstance().requestDisplay(context.getString(R.string.app_error_tips));
        }
    }

    /**
     * Commits only the preference; isNotDisturbGameSceneOpen reads it back.
     */
    public void setNotDisturbGameScene(boolean isOpen) {
        LogUtils.d("SettingsUtil", "putNotdisturbSendMsgGameScene " + isOpen);
        AgentPreferences.commitDefaultValue("notdisturb_game_scene", isOpen);
    }

    /**
     * On only when the preference is true and the base instruction dialog has not been shown, the
     * same rule as isVoiceWakeupFeedback.
     */
    public boolean isNotDisturbGameSceneOpen() {
        boolean isOpen = false;
        if (((Boolean) AgentPreferences.getDefaultValue("notdisturb_game_scene", false)).booleanValue() && !AppSettings.getInstance().isBaseInstructionDialogShown()) {
            isOpen = true;
        }
        LogUtils.d("SettingsUtil", "notdisturbSendMsgGameSceneIsOpen " + isOpen);
        return isOpen;
    }

    /**
     * Write failures are logged; getInvisibleDisplayId returns -1 when nothing was written.
     */
    public void setInvisibleDisplayId(int displayId) {
        LogUtils.i("SettingsUtil", "updateInvisibleDisplayId " + displayId);
        try {
            Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "key_invisible_display_id", displayId);
        } catch (Exception e) {
            LogUtils.d("SettingsUtil", e.getMessage());
        }
    }

    public int getInvisibleDisplayId() {
        int displayId = Settings.System.getInt(AgentApplication.getContext().getContentResolver(), "key_invisible_display_id", -1);
        LogUtils.i("SettingsUtil", "getInvisibleDisplayId " + displayId);
        return displayId;
    }

    public static boolean isVirtualSystemLauncher(Context context) {
        boolean result = false;
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addCategory("android.intent.category.HOME");
            // MATCH_DEFAULT_ONLY limits resolution to default-category activities. A null resolution
            // throws inside the try block and gives false.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Both the package and the activity name must match, so another home activity in the
            // same package reads false.
            if ("com.bbk.launcher2".equals(resolveInfo.activityInfo.packageName) && "com.bbk.virtualsystem.VirtualSystemLauncher".equals(resolveInfo.activityInfo.name)) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.e("SettingsUtil", "getDefaultHomeIsVirtualSystemLauncher error:" + e.toString());
        }
        LogUtils.d("SettingsUtil", "isVirtualSystemLauncher " + result);
        return result;
    }

    public static boolean isPemInSleepMode() {
        return Settings.System.getInt(AgentApplication.getContext().getContentResolver(), "pem_in_sleepmode", 0) == 1;
    }

    /**
     * Sends the exit action straight to the power-management package with a wake-up reason.
     */
    public static void exitPemSleepMode() {
        Intent intent = new Intent();
        intent.setAction("com.vivo.pem.action.EXIT_SLEEPMODE");
        intent.setPackage("com.vivo.pem");
        intent.putExtra("reason", "joviwakeup");
        ActivityLauncher.sendBroadcastSafely(AgentApplication.getContext(), intent);
    }

    /**
     * Queries AudioFeatures with a tag holding one key and state false; the reply's state is used
     * only when its return field equals VALUE_OK, otherwise support reads false.
     */
    public static boolean isMicModeSupported(Context context) {
        boolean isSupport = false;
        AudioFeatures audioFeatures = new AudioFeatures(context, null, null);
        AudioFeatures.TagParameters tags = new AudioFeatures.TagParameters("backgroundsound_exit");
        tags.put("state", false);
        AudioFeatures.TagParameters result = new AudioFeatures.TagParameters(audioFeatures.getAudioFeature(tags.toString(), null));
        if (AudioFeatures.VALUE_OK.equals(result.get("return"))) {
            isSupport = result.getBoolean("state", false);
        }
        LogUtils.d("SettingsUtil", "isSupportMicMode " + isSupport);
        return isSupport;
    }

    /**
     * Reads once and caches: with AgentFlags.enabled a stored 0 means on and anything else off;
     * with it disabled the switch is on. A missing setting leaves the cache null, so the fallback
     * below caches true.
     */
    public static boolean getJoviUninstallSwitch() {
        if (joviUninstallSwitch == null) {
            try {
                boolean z;
                if (AgentFlags.enabled) {
                    if (Settings.Secure.getInt(AgentApplication.getContext().getContentResolver(), "jovi_voice_uninstall_switch") != 0) {
                        z = false;
                    } else {
                        z = true;
                    }
                    joviUninstallSwitch = Boolean.valueOf(z);
                } else {
                    joviUninstallSwitch = Boolean.valueOf(true);
                }
                LogUtils.d("SettingsUtil", "getJoviUninstallSwitch:" + joviUninstallSwitch);
            } catch (Settings.SettingNotFoundException e) {
                LogUtils.e("SettingsUtil", "", e);
            }
        }
        if (joviUninstallSwitch == null) {
            joviUninstallSwitch = Boolean.valueOf(true);
        }
        return joviUninstallSwitch.booleanValue();
    }

    /**
     * Same mapping as getJoviUninstallSwitch but reads the setting on each call without caching,
     * and a missing setting gives true.
     */
    public static boolean isJoviUninstallAllowed() {
        boolean z = false;
        try {
            if (!AgentFlags.enabled) {
                z = true;
            } else if (Settings.Secure.getInt(AgentApplication.getContext().getContentResolver(), "jovi_voice_uninstall_switch") == 0) {
                z = true;
            }
            return z;
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.e("SettingsUtil", "", e);
            return true;
        }
    }

    /**
     * Updates the cache first. Turning off also ends screen reading by dispatching an exit scene
     * when the use_before flag is 1, and releases captions. The Secure value is stored inverted:
     * on writes 0, off writes 1, matching both readers.
     */
    public static void setJoviUninstallSwitch(boolean open) {
        LogUtils.d("SettingsUtil", "setJoviUninstallSwitch\uff1a" + open);
        joviUninstallSwitch = Boolean.valueOf(open);
        if (!open) {
            int use_before = ((Integer) AgentPreferences.getValue("screen_tts_file", "use_before", Integer.valueOf(0))).intValue();
            if (use_before == 1) {
                Map<String, String> dmp_trace = new HashMap<>();
                VivoPayload payload = (VivoPayload) PayloadBuilder.buildScene("screen_read.exit", "0", "0", new HashMap(), dmp_trace);
                PayloadSender.dispatch(payload);
            }
            AiCaptionService.getInstance().releaseCaption();
        }
        Settings.Secure.putInt(AgentApplication.getContext().getContentResolver(), "jovi_voice_uninstall_switch", !open ? 1 : 0);
    }

    public static boolean hasSystemFeature2(String feature) {
        return AgentApplication.getContext().getPackageManager().hasSystemFeature(feature);
    }

    public static boolean hasTargetPermission() {
        if (!hasSystemFeature2("com.vivo.software.support.permission.std2065.1")) {
            LogUtils.d("SettingsUtil", " not supportTargetFeature");
            return false;
        }
        int permission = ContextCompat.checkSelfPermission(AgentApplication.getContext(), "");
        LogUtils.d("SettingsUtil", " supportTargetFeature & permission: " + permission);
        return permission != 0;
    }

    /**
     * Adds or removes one component and rewrites the whole enabled-services setting from the
     * resulting set.
     */
    public void setAccessibilityServiceEnabled(ComponentName toggledService, boolean enabled) {
        Set<ComponentName> enabledServices = getEnabledAccessibilityServices();
        // getEnabledAccessibilityServices can return the immutable empty set, so an empty result
        // is replaced with a mutable ArraySet before add or remove.
        if (enabledServices == null || enabledServices.isEmpty()) {
            enabledServices = new ArraySet<>(1);
        }
        if (enabled) {
            enabledServices.add(toggledService);
        } else {
            enabledServices.remove(toggledService);
            Set<ComponentName> installedServices = getInstalledAccessibilityServices();
            Iterator<ComponentName> it = enabledServices.iterator();
            // Advances over the enabled services until one that is still installed is reached.
            while (it.hasNext() && !installedServices.contains(it.next())) {
            }
        }
        // Rejoins flattened names with ':' and drops the trailing separator: two services become
        // their two names joined by one ':', and an empty set writes an empty string.
        StringBuilder sb = new StringBuilder();
        for (ComponentName enabledService : enabledServices) {
            sb.append(enabledService.flattenToString());
            sb.append(':');
        }
        int length = sb.length();
        if (length > 0) {
            sb.deleteCharAt(length - 1);
        }
        Settings.Secure.putString(context.getContentResolver(), "enabled_accessibility_services", sb.toString());
    }

    /**
     * Component names come from each installed service's resolve info; a null list from the
     * manager gives an empty set.
     */
    private Set<ComponentName> getInstalledAccessibilityServices() {
        Set<ComponentName> installed = new HashSet<>(1);
        List<AccessibilityServiceInfo> installedServices = ((AccessibilityManager) context.getSystemService("accessibility")).getInstalledAccessibilityServiceList();
        if (installedServices == null) {
            return installed;
        }
        for (AccessibilityServiceInfo installedService : installedServices) {
            ResolveInfo resolveInfo = installedService.getResolveInfo();
            installed.add(new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name));
        }
        return installed;
    }

    /**
     * Splits the Secure setting on ':' and keeps each entry ComponentName.unflattenFromString can
     * parse; an empty or missing setting returns the immutable empty set.
     */
    public Set<ComponentName> getEnabledAccessibilityServices() {
        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
        if (TextUtils.isEmpty(enabledServicesSetting)) {
            return Collections.emptySet();
        }
        Set<ComponentName> enabledServices = new HashSet<>(1);
        TextUtils.StringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);
        Iterator<String> it = colonSplitter.iterator();
        while (it.hasNext()) {
            ComponentName enabledService = ComponentName.unflattenFromString(it.next());
            if (enabledService != null) {
                enabledServices.add(enabledService);
            }
        }
        return enabledServices;
    }
}
