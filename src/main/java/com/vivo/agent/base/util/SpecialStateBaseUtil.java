package com.vivo.agent.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.prefs.MultiProcessSpSettings;

import java.util.List;

/**
 * Special states of the device and the app that decide whether the assistant may show or act:
 * lock screen, orientation, night mode, multi-window, power saving, children mode, the top
 * activity, and the first-use / privacy flags.
 */
public class SpecialStateBaseUtil {
    private static final String TAG = "SpecialStateBaseUtil";

    /** Night mode off for a view: the system's forced dark mode must not recolour it. */
    private static final int NIGHT_MODE_FORBID = 0;
    private static final int NIGHT_MODE_ENABLE = 1;

    private static final String KEY_FIRST_TIME_USE = "first_time_use";
    private static final String GRANT_PERMISSIONS_ACTIVITY = "GrantPermissionsActivity";

    private static volatile boolean sLockScreen;
    private static volatile boolean sMenuFlag;

    private static Context appContext() {
        return BaseApplication.Companion.getContext();
    }

    // night mode
    public static void forbidNightMode(View view) {
        if (view != null) {
            ReflectionUnit.setNightMode(view, NIGHT_MODE_FORBID);
        }
    }

    public static void startNightMode(View view) {
        if (view != null) {
            ReflectionUnit.setNightMode(view, NIGHT_MODE_ENABLE);
        }
    }

    public static void setNightModeTen(View view) {
        if (view != null && RomVersionUtil.isRomAtLeast11()) {
            forbidNightMode(view);
        }
    }

    public static void forbidCanvasNightMode(Canvas canvas) {
        if (canvas != null) {
            ReflectionUnit.setCanvasNightMode(canvas, NIGHT_MODE_FORBID);
        }
    }

    public static void applySpecialState(View view) {
        if (isNightModeUsed()) {
            forbidNightMode(view);
        }
    }

    public static boolean isNightModeUsed() {
        Context context = appContext();
        if (context == null) {
            return false;
        }
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    // orientation and windows
    private static int orientation() {
        Context context = appContext();
        return context == null ? Configuration.ORIENTATION_PORTRAIT
                : context.getResources().getConfiguration().orientation;
    }

    public static boolean isLandscape() {
        return orientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return orientation() != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isMultiWindow() {
        return "1".equals(ReflectionUnit.getSystemProperty("persist.vivo.multiwindow.state", "0"));
    }

    public static boolean isMultiWindowFlag() {
        return isMultiWindow();
    }

    public static boolean isSmartMultiWindowFreeform() {
        Context context = appContext();
        return context != null && Settings.System.getInt(context.getContentResolver(), "smartmultiwindow_freeform", 0) == 1;
    }

    public static boolean isMinScreenMode() {
        Context context = appContext();
        return context != null && Settings.System.getInt(context.getContentResolver(), "vivo_min_screen_mode", 0) == 1;
    }

    public static boolean isMinScreenStateOn() {
        return isMinScreenMode();
    }

    public static void setMenuFlag(boolean menu) {
        sMenuFlag = menu;
    }

    /** A menu activity on the open (unfolded) screen of a foldable device. */
    public static boolean isMenuActivityInFoldableOpen(Activity activity) {
        return sMenuFlag && activity != null && activity.getClass().getSimpleName().contains("Menu")
                && activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // device states
    public static boolean checkLockScreen(Context context) {
        sLockScreen = isKeyguardLocked(context);
        return sLockScreen;
    }

    public static void refreshLockScreenState(Context context) {
        checkLockScreen(context);
    }

    public static boolean isLockScreen() {
        return sLockScreen;
    }

    public static boolean isLockScreen(Context context) {
        return checkLockScreen(context);
    }

    public static boolean isKeyguardLocked(Context context) {
        if (context == null) {
            return false;
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /** Locked with a secure lock (PIN, pattern, password), not just a swipe. */
    public static boolean isKeyguardLocked2(Context context) {
        if (context == null) {
            return false;
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked() && km.isKeyguardSecure();
    }

    public static boolean isScreenLocked(Context context) {
        if (context == null) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return (pm != null && !pm.isInteractive()) || isKeyguardLocked(context);
    }

    public static int getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallState();
        } catch (Exception e) {
            LogUtils.w(TAG, "getPhoneState: " + e.getMessage());
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    public static boolean isMusicActive2(Context context) {
        if (context == null) {
            return false;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isMusicActive();
    }

    public static boolean isSuperPowerSaveOn() {
        return "true".equals(ReflectionUnit.getSystemProperty("sys.super_power_save", "false"));
    }

    public static boolean isChildrenMode(Context context) {
        return context != null && Settings.Secure.getInt(context.getContentResolver(), "vivo_children_mode_enable", 0) == 1;
    }

    public static boolean isSetupWizardPending() {
        Context context = appContext();
        return context != null && Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1) == 0;
    }

    public static boolean isDoNotDisturbFocusMode() {
        Context context = appContext();
        if (context == null) {
            return false;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    public static boolean isAndroidQOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
    }

    public static boolean canRequestPermissions() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    public static boolean getHybridSupport() {
        return "1".equals(ReflectionUnit.getSystemProperty("sys.vivo.video.fullscreen", "0"));
    }

    public static String getClientPackageName(AudioRecordingConfiguration configuration) {
        Object name = ReflectionUnit.invokeNoArgMethod(configuration, "getClientPackageName");
        return name instanceof String ? (String) name : "";
    }

    // top activity
    public static ComponentName getTopComponent() {
        Context context = appContext();
        if (context == null) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                return tasks.get(0).topActivity;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getTopComponent: " + e.getMessage());
        }
        return null;
    }

    public static ComponentName getTopActivityComponent() {
        return getTopComponent();
    }

    public static String getTopActivity() {
        ComponentName component = getTopComponent();
        return component == null ? "" : component.getClassName();
    }

    public static String getTopActivityClassName() {
        return getTopActivity();
    }

    public static boolean isGrantPermissionsActivityTop() {
        return getTopActivity().contains(GRANT_PERMISSIONS_ACTIVITY);
    }

    /**
     * The float icon stays off over the assistant's own full-screen pages and the system's
     * permission dialog.
     */
    public static boolean isNeedShowJoviFloatView(String className) {
        if (TextUtils.isEmpty(className)) {
            return true;
        }
        return !className.contains(GRANT_PERMISSIONS_ACTIVITY)
                && !className.contains("FullScreenInteractionActivity")
                && !className.contains("JoviHomeNewActivity");
    }

    public static boolean needShowFloatIcon(String className) {
        return isNeedShowJoviFloatView(className);
    }

    public static boolean isActivityNeedShowJoviFloat(Activity activity) {
        return activity == null || isNeedShowJoviFloatView(activity.getClass().getName());
    }

    /** The page on top is one of the assistant's own that carries the icon (not another app's). */
    public static boolean isTopActivityShowJovi() {
        ComponentName top = getTopComponent();
        Context context = appContext();
        return top != null && context != null && context.getPackageName().equals(top.getPackageName())
                && isNeedShowJoviFloatView(top.getClassName());
    }

    // app flags
    public static boolean isUserPrivacyDialogShown() {
        return MultiProcessSpSettings.isInstructionDialogShown()
                || (Boolean) AgentPreferences.getDefaultValue("instraction_dialog_show", false);
    }

    public static void setFirstTimeUse(Context context, boolean first) {
        AgentPreferences.commitDefaultValue(KEY_FIRST_TIME_USE, first);
    }

    public static boolean isVaidEnabled() {
        return isAndroidQOrLater();
    }
}
