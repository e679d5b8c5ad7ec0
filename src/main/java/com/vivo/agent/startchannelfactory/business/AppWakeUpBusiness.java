/*
 * Handles wake-up requests sent by other apps. handleIntent sends the two app wake actions to
 * wakeUpAgent, which first refuses the request when the channel cannot wake or is not finished,
 * setting the session wake and end times to -1. On the normal path it reads caller details from
 * the extras, records the caller app and shows the float window unless another voice surface is
 * already up. It then either moves recording state or asks the callback inherited from
 * BaseBusiness to change mode. The dialog field outlives each call, so one privacy dialog instance
 * is reused.
 */
package com.vivo.agent.startchannelfactory.business;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.DialogUtils;
import com.vivo.agent.util.LogUtils2;

import java.util.concurrent.TimeUnit;

/**
 * @Description: App唤醒通道
 */
public class AppWakeUpBusiness extends BaseBusiness {
    private static final String TAG = "AppWakeUpBusiness";

    /**
     * Marked volatile so that getInstance never sees a reference to a partly built object through
     * its unlocked first read.
     */
    private static volatile AppWakeUpBusiness instance;

    /**
     * Built on the first unfinished-state request from the two listed callers and kept for reuse;
     * nothing here dismisses it or sets it back to null.
     */
    private AlertDialog wakeUpDialog;

    /**
     * Double-checked locking keeps later calls free of the lock, and the second check inside the
     * lock stops two racing first callers from each creating an instance.
     */
    public static AppWakeUpBusiness getInstance() {
        if (instance == null) {
            synchronized (AppWakeUpBusiness.class) {
                if (instance == null) {
                    instance = new AppWakeUpBusiness();
                }
            }
        }
        return instance;
    }

    private AppWakeUpBusiness() {}

    /**
     * Releases the callback through clearCallback but leaves instance set, so a later getInstance
     * returns this same object rather than a new one.
     */
    public static void destroy() {
        synchronized (AppWakeUpBusiness.class) {
            if (instance != null) {
                instance.releaseResources();
            }
        }
    }

    private void releaseResources() {
        clearCallback();
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus channelStatus) {
        // A switch on a null String throws NullPointerException, so an intent without an action
        // fails here; unknown actions fall to default and are ignored.
        String action = intent.getAction();
        switch (action) {
            case "com.vivo.intent.action_WAKE_UP_AGENT":
            case "com.vivo.intent.action_WAKE_UP_BY_JOVI_FLOAT":
                wakeUpAgent(intent, channelStatus);
                break;
            default:
                break;
        }
    }

    /**
     * 处理应用唤醒
     * @param intent
     * @param channelStatus
     */
    public void wakeUpAgent(Intent intent, ChannelStatus channelStatus) {
        String intentAction = intent.getAction();

        // Starting display, which key_display_id in the extras overrides when extras are present.
        int displayId = DisplayManager.getInstance().getDisplayId();
        Bundle extras = intent.getExtras();
        // A channel that cannot wake gets the unsupported toast, and the wake and end times are
        // cleared so this request records no wake timing.
        if (!channelStatus.isWakeup()) {
            AudioHelper.showUnsupportedToast(AgentApplication.getContext());
            AgentSessionInfo.setWakeTime(-1);
            AgentSessionInfo.setEndTime(-1L);
            return;
        }

        //未完成状态下不执行App唤醒，特定调用方弹出提示框
        if (!channelStatus.isFinished()) {
            AgentSessionInfo.setWakeTime(-1);
            AgentSessionInfo.setEndTime(-1L);
            String appInfo = intent.getStringExtra("app_id");
            // Only these two caller ids get the privacy dialog; other callers are refused without
            // any notice.
            if (TextUtils.equals(appInfo, "fb33365c80952195e916f96c70a6ea79") || TextUtils.equals(appInfo, "161da1a20f7fe402177b7fd6e9ba2527")) {
                if (wakeUpDialog == null) {
                    wakeUpDialog = DialogUtils.INSTANCE.buildPrivacyDialog(AgentApplication.getContext(), null);
                    wakeUpDialog.setCanceledOnTouchOutside(true);
                    // The dialog is built on the application context, so its window is typed as an
                    // application overlay to let it show outside any activity.
                    wakeUpDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    wakeUpDialog.show();
                } else if (!wakeUpDialog.isShowing()){
                    wakeUpDialog.show();
                }
            }
            return;
        }
        String packageName = null;
        String activity = null;
        String appId = null;
        int wakeUpType = 0;

        if (extras != null) {
            appId = extras.getString("app_id");
            packageName = extras.getString("packageName");
            activity = extras.getString("activity");
            // When key_display_id is absent this falls back to the current display id again. A
            // missing wakeup_type counts as 0, which later starts listening through the callback.
            displayId = extras.getInt("key_display_id", DisplayManager.getInstance().getDisplayId());
            wakeUpType = extras.getInt("wakeup_type", 0);
            String lastIntent = extras.getString("from", null);

            // Car-display path: the caller's music_active value (-1 when missing) is forwarded, a
            // not-initialised notice is spoken only when recognize_engine_status is -101 (the
            // default 1 gives no notice), and 1000 ms later the minimised float window is asked to
            // disappear.
            if (DisplayManager.getInstance().isCarDisplayConnected()) {
                int musicActiveState = extras.getInt("music_active", -1);
                DisplayManager.getInstance().setState(musicActiveState);
                int recognizeEngineStatus = extras.getInt("recognize_engine_status", 1);
                if (-101 == recognizeEngineStatus) {
                    EventDispatcher.getInstance().requestNlg(AgentApplication.getContext().getResources().getString(R.string.carlife_recognize_engine_status_has_not_initialize), true);
                }
                TaskExecutor.getInstance().postNormalDelayed(() -> MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true), 1000, TimeUnit.MILLISECONDS);
            }
            // Stores the from extra as the session's last intent, which is null when the extra is
            // absent.
            AgentSessionInfo.setLastIntent(lastIntent);
        }

        // The caller app is recorded only when both package and activity are given; if either is
        // missing, updateCallerApp is not called here.
        if (!TextUtils.isEmpty(activity) && !TextUtils.isEmpty(packageName)) {
            ComponentName componentName = new ComponentName(packageName, activity);
            EventDispatcher.getInstance().updateCallerApp(displayId, packageName, componentName);
        }
        LogUtils2.verbose(TAG, "wakeUpAgentFromApp " + extras + "; action=" + intentAction);

        // 全屏交互、语音页、浮窗4显示，或浮窗5显示且未隐藏时，不弹出浮窗
        if (!FullScreenStateHolder.getInstance().getKeepAlive()
                && !ChatViewStatusManager.getInstance().isShowFlag()
                && !FloatViewManager.getInstance().isViewShowing(4 , null)
                && (!FloatViewManager.getInstance().isViewShowing(5 , null)
                || FloatViewManager.getInstance().queryViewState(5, "isHidingStatus", null).getBoolean("isHidingStatus", false))) {
            // A car intent on the plain wake action is attributed to the car networking package
            // and turns DisplayManager on. Every other case only applies the display id resolved
            // above.
            if ("com.vivo.intent.action_WAKE_UP_AGENT".equals(intentAction) && DisplayManager.getInstance().isCarIntent(intent)) {
                EventDispatcher.getInstance().updateCallerApp(displayId, "com.vivo.car.networking", null);
                DisplayManager.getInstance().setEnabled(true);
            } else {
                DisplayManager.getInstance().setDisplayId(displayId);
            }
            // With an app id the window opens for that app; otherwise the generic window opens
            // with the channel's wake flag, which is true here because non-waking channels
            // returned earlier.
            if (!TextUtils.isEmpty(appId)) {
                FloatWindowManager.getInstance().showFloatWindowForApp(appId, 0, null);
            } else {
                FloatWindowManager.getInstance().showFloatWindow(-1, 2, channelStatus.isWakeup());
            }
        } else {
            // 不弹窗时清除唤醒计时
            AgentSessionInfo.setWakeTime(-1);
            AgentSessionInfo.setEndTime(-1L);
        }

        // Runs whether or not a window was shown. wakeup_type 1 during recording moves recording
        // back to idle. Otherwise, with neither duplex nor continuous dialogue on and recording
        // active, the callback leaves listening mode. Any other case goes on to the wake report.
        if (1 == wakeUpType && "state_recording" == RecordStateManager.getInstance().getRecordState()) {
            RecordStateManager.getInstance().updateRecordState("state_idle");
        } else if (!SpeechManager.getInstance().isDuplexEnabled() && !SpeechManager.getInstance().isContinuousDialogueEnabled()
                && SmartVoiceManager.getInstance().isRecording()) {
            callback.onModeChanged(false, false, 0);
        } else {
            // When updateInstructionDialog returns false nothing more happens: there is no report,
            // vibration or mode change.
            if (AppSettings.getInstance().updateInstructionDialog()) {
                if (TextUtils.equals(intentAction, "com.vivo.intent.action_WAKE_UP_BY_JOVI_FLOAT")) {
                    DataReportUtil.getInstance().saveWakeUpInfo("12_jovi_icon", null, appId);
                } else {
                    // For the plain wake action with extras, the caller's app_id (possibly null)
                    // and app_wait "1" become NLU request slots, but only while an AgentService is
                    // available.
                    if (intent.getExtras() != null) {
                        AgentService agentService = AgentServiceManager.getInstance().getAgentService();
                        if (agentService != null) {
                            agentService.putNluRequestSlot("app_id", appId);
                            agentService.putNluRequestSlot("app_wait", "1");
                        }
                    }
                    AgentSessionInfo.setPageId("09");
                    DataReportUtil.getInstance().saveWakeUpInfo("06_ai_recognition", null, appId);
                }

                //非行车场景下给出唤醒反馈
                if (!DisplayManager.getInstance().isCarIntent(intent)) {
                    // The vibration is posted to the task executor instead of running inline; car
                    // intents get none.
                    TaskExecutor.getInstance().postNormal(AppWakeUpBusiness::showTip);
                }

                // wakeup_type 0 starts listening through the callback, passing 0 for the
                // float-icon action and 5 for the plain wake action. Any other type only sets the
                // recording state to recording.
                if (wakeUpType == 0) {
                    callback.onModeChanged(true, true, TextUtils.equals(intentAction, "com.vivo.intent.action_WAKE_UP_BY_JOVI_FLOAT") ? 0 : 5);
                } else {
                    RecordStateManager.getInstance().updateRecordState("state_recording");
                }
            }
        }
    }

    private static void showTip() {
        // App唤醒振动反馈
        AppLaunchUtil2.vibrateShort(AgentApplication.getContext());
    }
}
