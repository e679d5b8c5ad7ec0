/*
 * Gathers the checks that decide whether the assistant may act in the device's current state, plus
 * actions tied to those states. The availability check combines power saving, call state, child
 * mode, blocked recording, small-screen and setup-wizard checks. showUnsupportedToast reuses the
 * call and recording checks off the main thread to choose which message to show. Recording checks
 * compare the packages that are recording against the record_black_list string array. The
 * game-related check caches a reflection probe and a version lookup in static fields, and the push
 * switches retry themselves on the main thread up to a fixed count.
 */
package com.vivo.agent.util;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.agent.IAgentCallback;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.BaseLogUtils;
import com.vivo.agent.base.util.CircleLightUtil;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.executor.news.CardMediaPlayerUtil;
import com.vivo.agent.executor.news.NewsCardServiceManager;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.ScreenExcutorManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.push.f_2;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 特殊状态相关工具类
 */

public class AudioHelper {
    /**
     * Log tag shared by every message in this class.
     */
    private static String logTag = "SpecialStateUtil";
    /**
     * Cached result of the probe in canSendNotDisturbMsg: -1 means not yet decided, 1 means the
     * method exists or the device skips the probe, and 0 means the probe failed.
     */
    private static int rootInDisplayApi = -1;
    /**
     * Version code read once by canSendNotDisturbMsg; -1 means not read yet. Neither cache is ever
     * reset, so a later change is not seen until the process restarts.
     */
    private static int gameCubeVersion = -1;
    private static boolean flag = false;

    public static void resetSpecialState(Context context) {
        // With keep-alive set, the agent is notified with 0 and the launcher is started
        // explicitly. The calling thread then blocks for 1200 ms, or 500 ms on the other branch,
        // before the release below runs, so this belongs off the main thread.
        if (FullScreenStateHolder.getInstance().getKeepAlive()) {
            EventDispatcher.getInstance().notifyAgent(0);
            openLauncher(context);
            try {
                Thread.sleep(1200);
            } catch (Exception e) {
                LogUtils2.error(logTag, "", e);
            }
        } else {
            // saveAppWhenLock is called only in the screen-executor state, and always before
            // goToHome.
            if (ScreenExcutorManager.getInstance(context).isScreenExcutorState()){
                ScreenExcutorManager.getInstance(context).saveAppWhenLock();
            }
            AppLaunchUtil2.goToHome();
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                LogUtils2.error(logTag, "", e);
            }

        }
        // Runs on both branches, after the sleep.
        SystemSettingsHelper.release();
    }

    /**
     * Returns true only when recording is active and a recording package is on record_black_list.
     * If AudioConfigUtil's package list is non-empty, only that list is checked. The platform
     * recording configurations are read only when that list is empty and SmartVoiceManager is not
     * recording itself; otherwise the result is false.
     */
    public static boolean isRecordingBlocked(Context context) {
        //录音状态
        boolean isRecording = AudioConfigUtil.isRecordingActive(context);
        //黑名单列表里的应用在录音时返回true
        if (isRecording) {
            // Fetched early but used only on the fallback path below.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            //判断是否在黑名单列表中
            List<String> activeRecordingPkg = AudioConfigUtil.getActiveRecordingPkgs(context);
            if (!CollectionUtils.isEmpty(activeRecordingPkg)) {
                for (String pkg : activeRecordingPkg) {
                    if (isInRecordBlackList(context, pkg)) {
                        return true;
                    }
                }
                return false;
            }
            if (!SmartVoiceManager.getInstance().isRecording()) {
                List<AudioRecordingConfiguration> audioRecordingConfigurations = audioManager.getActiveRecordingConfigurations();
                if (audioRecordingConfigurations != null && audioRecordingConfigurations.size() > 0) {
                    for (AudioRecordingConfiguration configuration : audioRecordingConfigurations) {
                        // Each configuration's client package comes from SpecialStateBaseUtil. A
                        // null or empty name never matches the black list.
                        String pkNme = SpecialStateBaseUtil.getClientPackageName(configuration);
                        if (isInRecordBlackList(context, pkNme)) {
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Reads the array from resources on each call and matches pkg exactly and case-sensitively. An
     * empty pkg or an empty array gives false. For example, with "a.b" in the array, "a.b" matches
     * and "a.b.c" does not.
     */
    private static boolean isInRecordBlackList(Context context, String pkg) {
        String[] blackList = context.getResources().getStringArray(R.array.record_black_list);
        if (blackList != null && blackList.length > 0 && !TextUtils.isEmpty(pkg)) {
            BaseLogUtils.d(logTag, "isRecordBlackList pkg = " + pkg);
            for (String blackPkg : blackList) {
                if (pkg.equals(blackPkg)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    public static void openLauncher(Context context) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is added only when ActivityFlagUtil.needsNewTaskFlag() is true.
        // The explicit component is then started through startActivitySafely.
        if (ActivityFlagUtil.needsNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setComponent(new ComponentName("com.bbk.launcher2", "com.bbk.launcher2.Launcher"));
        ActivityLauncher.startActivitySafely(context, intent);
    }


    /**
     * 根据各种条件判断jovi是否可用
     */
    public static boolean isJoviAvailable(Context context) {
        // The checks short-circuit from left to right, and any single true check makes the result
        // false. isRecordingBlocked runs only when the power-saving, call-state and child-mode
        // checks all pass.
        boolean isAvailable = !(SpecialStateBaseUtil.isSuperPowerSaveOn() || isPhoneBusy(context) || SpecialStateBaseUtil.isChildrenMode(context) || isRecordingBlocked(context) || SpecialStateBaseUtil.isMinScreenStateOn() || SpecialStateBaseUtil.isSetupWizardPending());
        BaseLogUtils.d(logTag, "joviIsAvailable :" + isAvailable);
        return isAvailable;
    }


    /**
     * 检测不支持的场景，吐Toast
     */
    public static void showUnsupportedToast(Context context) {
        BaseLogUtils.d(logTag, "showUnsupportedToast: " + context);
        // The work is split: the checks and the circle-light restart run on the normal scheduler,
        // and the window and toast work runs on the main thread.
        Single.create((SingleOnSubscribe<Integer>) emitter -> {
            int unsupportedTips = R.string.jovi_unsupported_scene_tip;
            // The microphone message needs an active recording or a busy call, and also a blocked
            // recorder. For example, a busy call with no black-listed recorder still gets the
            // generic tip.
            if (AudioConfigUtil.hasActiveRecording(context) || isPhoneBusy(context)) {
                if (AudioHelper.isRecordingBlocked(context)) {
                    unsupportedTips = R.string.jovi_unsupported_scene_mic_tip;
                }
            }
            CircleLightUtil.Companion.getInstanceHolder().restartCircleLightTimerAlt(context);
            emitter.onSuccess(unsupportedTips);
        }).subscribeOn(SchedulerProvider.getNormalScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // Hides the min float window with 1000 and false before the toast. When a car
                    // display is connected, the toast goes through a car context instead of the
                    // application context.
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(1000, false);
                    if (DisplayManager.getInstance().isCarDisplayConnected()) {
                        ToastUtils.showToast(DisplayManager.getInstance().createCarContext(context), context.getResources().getString(res),
                                1);
                    } else {
                        ToastUtils.showToast(context.getApplicationContext(), context.getResources().getString(res),
                                1);
                    }
                },
                        error -> {
                            // Errors from the emitter block are only logged, and no toast is shown
                            // then.
                            LogUtils2.error(logTag, "", error);
                            BaseLogUtils.i(logTag, "showUnsupportedToast error");
                        });
    }

    /**
     * @param context 上下文参数
     * @return 是否正在通话
     */
    public static boolean isPhoneBusy(Context context) {
        if (context == null) {
            BaseLogUtils.d(logTag, "[isPhoneBusy] context is null.");
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        int state = tm.getCallState();
        BaseLogUtils.d(logTag, "[isPhoneBusy] state: " + state);
        // Only a state other than idle and ringing counts as busy, which with the platform states
        // means off-hook. A ringing call returns false here and is covered by isPhoneRinging.
        return state != TelephonyManager.CALL_STATE_IDLE
                && state != TelephonyManager.CALL_STATE_RINGING;
    }

    /**
     * 判断电话是否振铃
     *
     * @param context 上下文参数
     * @return isPhoneRinging
     */
    public static boolean isPhoneRinging(Context context) {
        if (context == null) {
            BaseLogUtils.d(logTag, "[isPhoneRinging] context is null.");
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        // Both slots start at 0, which equals CALL_STATE_IDLE, so if the reflective calls fail the
        // method returns false.
        int state0 = 0;
        int state1 = 0;
        try {
            // getCallStateForSlot is a vendor member of TelephonyManager, reached by name.
            java.lang.reflect.Method getCallStateForSlot = tm.getClass().getMethod("getCallStateForSlot", int.class);
            // Only slots 0 and 1 are queried. The casts unbox the Integer returned by invoke.
            state0 = (int) getCallStateForSlot.invoke(tm, 0);
            state1 = (int) getCallStateForSlot.invoke(tm, 1);
        } catch (Exception e) {
            BaseLogUtils.e(logTag, "isPhoneRinging state: ", e);
        }

        // The two states are joined as text: ringing on slot 0 and idle on slot 1 logs "10".
        BaseLogUtils.d(logTag, "isPhoneRinging state: " + state0 + state1);
        return state0 == TelephonyManager.CALL_STATE_RINGING
                || state1 == TelephonyManager.CALL_STATE_RINGING;
    }

    /**
     * 判断电话是否接通
     */
    public static boolean isPhoneOffHook(Context context) {
        if (context == null) {
            BaseLogUtils.d(logTag, "[isPhoneOffHook] context is null.");
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        int state = tm.getCallState();
        BaseLogUtils.d(logTag, "[isPhoneOffHook] state: " + state);
        // Unlike isPhoneRinging, this reads the default call state rather than per-slot states,
        // and it matches only off-hook.
        return state == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    /**
     * G类特殊化处理接入
     */
    public static boolean isSpecialStateActive() {
        // True only when isAgentEnabled holds and the device is in neither freeform nor
        // multi-window mode.
        return isAgentEnabled() && !SpecialStateBaseUtil.isSmartMultiWindowFreeform() && !SpecialStateBaseUtil.isMultiWindow();
    }


    /**
     * G类特殊化处理接入
     * 是否接入
     */
    public static boolean isAgentEnabled() {
        // All three must hold: the not-disturb game scene setting is on, game mode is active for
        // the app context, and the screen is landscape. Evaluation stops at the first false.
        return ExecutorStatus.getInstance().isNotDisturbGameSceneOpen() &&
                ExecutorStatus.getInstance().isInGameMode(AgentApplication.getContext()) &&
                SpecialStateBaseUtil.isLandscape();
    }

    public static boolean canSendNotDisturbMsg(){
        // MAX_VALUE remains when isGameCubeSupported is false, so gameCubeVersion >
        // rootInDisplayVersion can never hold and the method returns false.
        int rootInDisplayVersion = Integer.MAX_VALUE;
        if (ActivityFlagUtil.isGameCubeSupported()) {
            if (gameCubeVersion == -1) {
                // Read once and kept in the static field for later calls.
                gameCubeVersion = ActionReportUtil.getVersionCode(AgentApplication.getContext(), "com.vivo.gamecube");
            }
            // Special devices set the flag to 1 without probing and use threshold 110007. Other
            // devices probe once by reflection and use 110005.
            if (ActivityFlagUtil.isSpecialDevice()) {
                if (rootInDisplayApi == -1) {
                    rootInDisplayApi = 1;
                }
                // 110007
                rootInDisplayVersion = 110007;
            } else {
                // 110005
                rootInDisplayVersion = 110005;
                if (rootInDisplayApi == -1) {
                    try {
                        // Only the method's existence matters. Any exception caches 0, so every
                        // later call returns false without probing again.
                        AccessibilityService.class.getDeclaredMethod("getRootInActiveWindowInDisplay", int.class);
                        rootInDisplayApi = 1;
                    } catch (Exception e) {
                        rootInDisplayApi = 0;
                        BaseLogUtils.e(logTag, "", e);
                    }
                }
            }
        }
        BaseLogUtils.d(logTag, "notdisturbSendMsgSupportedBySys " + rootInDisplayApi + ", gcv :" + gameCubeVersion + "> ? " + rootInDisplayVersion);
        // For example, on a special device with version 110008, the flag is 1 and 110008 > 110007,
        // so the result is true. Version 110007 gives false because the comparison is strict.
        return rootInDisplayApi == 1 && gameCubeVersion > rootInDisplayVersion;
    }

    public static void setFlag(Boolean isShow) {
        flag = isShow;
    }

    public static boolean isNewsOrMusicActive(AudioManager audioManager) {
        // A null manager is replaced with one from the application context, so callers may pass
        // null.
        if (audioManager == null) {
            audioManager =
                    (AudioManager) (BaseApplication.Companion.getAppContext()).getSystemService(Context.AUDIO_SERVICE);
        }
        // True when the assistant is not recording or duplex is enabled, and one of two cases
        // holds. Either news card audio plays without speech active, or the agent is not running
        // while music is active. For example, recording with duplex off gives false regardless of
        // playback.
        return (!(SmartVoiceManager.getInstance().isRecording())
                || SpeechManager.getInstance().isDuplexEnabled())
                && ((CardMediaPlayerUtil.getInstance().isPlayingAny()
                && NewsCardServiceManager.getInstance().isPlaying()
                && !NewsCardServiceManager.getInstance().isSpeechActive())
                || (!SmartVoiceManager.getInstance().isAgentRunning()
                && audioManager.isMusicActive()));
    }

    /**
     * 是否可卸载的应用（根据系统属性区分）
     *
     * @return 返回true表示属性开启，否则关闭
     */
    public static boolean isUninstallableInLauncher() {
        // Reads a boolean system property, false when it is absent.
        return SystemPropertyUtil.getBooleanProperty("ro.vivo.uninstallable.in.launcher.support", false);
    }

    /**
     * count is the attempt number. Starting at 0 allows at most six attempts, and each failure
     * schedules the next one 3000 ms later on the main thread. The callback is told only of
     * success, with true; after the last failure nothing is reported.
     */
    public static void turnOnPush(int count, IAgentCallback callBack) {
        if (count > 5) {
            return;
        }
        f_2.a(AgentApplication.getContext()).a(code -> {
            // Result code 0 is treated as success, and any other code as a failure to retry.
            if (code == 0) {
                LogUtils2.info(logTag, "turn on push success! count = " + count);
                if (callBack != null) {
                    try {
                        callBack.setPushSwitchResult(true);
                    } catch (RemoteException e) {
                        LogUtils2.info(logTag, "turn on push call back fail!");
                    }
                }
            } else {
                LogUtils2.info(logTag, "turn on push fail! count = " + count + ", error code = " + code);
                TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
                    turnOnPush(count + 1, callBack);
                }, 3000, TimeUnit.MILLISECONDS);
            }
        });
    }

    /**
     * Mirrors turnOnPush with the b call and reports false on success. The same six-attempt limit
     * and 3000 ms spacing apply.
     */
    public static void turnOffPush(int count, IAgentCallback callBack) {
        if (count > 5) {
            return;
        }
        f_2.a(AgentApplication.getContext()).b(code -> {
            if (code == 0) {
                LogUtils2.info(logTag, "turn off push success! count = " + count);
                if (callBack != null) {
                    try {
                        callBack.setPushSwitchResult(false);
                    } catch (RemoteException e) {
                        LogUtils2.info(logTag, "turn off push call back fail!");
                    }
                }
            } else {
                LogUtils2.info(logTag, "turn off push fail! count = " + count + ", error code = " + code);
                TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
                    turnOffPush(count + 1, callBack);
                }, 3000, TimeUnit.MILLISECONDS);
            }
        });
    }
}
