/*
 * Handles the key and back-tap wake-up channels: it decides whether a key press should be handled,
 * shows the key-use guide activity, runs the wake-up for the back-tap and power actions, and warns
 * when the key is forbidden. handleWakeupAction checks the switches and channel state, may show
 * the float state, and then posts startWakeupFlow. That flow either reports a mode change through
 * the inherited callback or schedules a delayed vibration and records the source. On a locked
 * keyguard, showAiKeyUseGuide arms an exact alarm through scheduleUnlockTimeout, and the single
 * PendingIntent field lets each new arm cancel the earlier alarm. The callback from BaseBusiness
 * must be set before the posted wake-up flow runs.
 */
package com.vivo.agent.startchannelfactory.business.keybacker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.business.reddotshow.RedDotShowSpUtil;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.AgentModelManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.DialogUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.AIKeyUseGuideActivity;
import com.vivo.agent.view.custom.FeatureConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class KeyAndBackerCoreBusiness extends BaseBusiness {

    private static final String TAG = "KeyAndBackerCoreBusiness";

    /**
     * Holds the alarm armed last, or null when none is pending; cancelUnlockTimeout sets it back
     * to null after cancelling.
     */
    private PendingIntent unlockTimeoutIntent;

    /**
     * Returns false whenever the guide is visible. Otherwise any one of these is enough: a
     * non-zero source in the status, a press function of voice, a null long-press function, or a
     * long-press function of voice. Example: source 0, press function other and long-press voice
     * gives true.
     */
    public boolean shouldHandleKey(ChannelStatus channelStatus) {
        String keyFunction = AppSettings.getInstance().getKeyFunction(false);
        String longPressKeyFunction = AppSettings.getInstance().getLongPressKeyFunction(false);
        int powerWakeUp = channelStatus.getSource();
        LogUtils2.info(TAG, "mShowInstructionFlag: " + channelStatus.isEnabled() + ", isAIGuideShowing: " +
                FeatureConfig.getInstance().getVisible() + ", jovi press: " + keyFunction +
                    ", jovi_longpress: " + longPressKeyFunction + ", power_wakeUp: " + powerWakeUp);

        return !FeatureConfig.getInstance().getVisible() && (powerWakeUp != 0 ||
                "voice".equals(keyFunction) ||
                longPressKeyFunction == null ||
                "voice".equals(longPressKeyFunction));
    }

    public void showAiKeyUseGuide(Context context, String from) {
        LogUtils2.debug(TAG, "current activity: " + EventDispatcher.getInstance().getCurrentActivity());
        AgentModelManager.getInstance().refresh();

        // The component compared here is the in-call activity. Matching it, or having no current
        // activity while the phone rings, counts as a call in progress.
        ComponentName camera = new ComponentName("com.android.incallui", "com.android.incallui.InCallActivity");
        if (FeatureConfig.getInstance().getVisible() || camera.equals(EventDispatcher.getInstance().
                getCurrentActivity()) ||
                (EventDispatcher.getInstance().getCurrentActivity() == null &&
                        AudioHelper.isPhoneRinging(AgentApplication.getContext()))) {
            // When the guide is already visible, or a call is on screen or ringing, only the
            // red-dot preference flags are set and no activity starts.
            RedDotShowSpUtil.setSwitchChanged(true);
            RedDotShowSpUtil.setLoadPending(true);
            RedDotShowSpUtil.putShown("power_switch_red_dot_has_shown", true);
        } else {
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // activity.
            Intent aiKeyIntent = new Intent(context, AIKeyUseGuideActivity.class);
            aiKeyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            aiKeyIntent.putExtra("from", from);
            ActivityLauncher.startActivitySafely(context, aiKeyIntent);
            // Only on a locked keyguard: wake the screen, reset the audio special state, mark
            // recording, and arm a 10-second (10 * 1000 ms) alarm.
            if (SpecialStateBaseUtil.isKeyguardLocked2(AgentApplication.getContext())) {
                AppLaunchUtil2.handleScreenWakeup(1, false);
                AudioHelper.resetSpecialState(AgentApplication.getContext());

                FeatureConfig.getInstance().setRecording(true);

                scheduleUnlockTimeout(context, 10 * 1000);
            }
        }
    }

    /**
     * The arming runs on the executor, not on the caller's thread. It first cancels any earlier
     * alarm, so at most one is pending through the shared field. Request code 34 with
     * FLAG_CANCEL_CURRENT also replaces any existing broadcast PendingIntent that has the same
     * request code and action.
     */
    private void scheduleUnlockTimeout(Context context, int millis) {
        LogUtils2.info(TAG, "sendAIGuideUnlockTimeout: " + millis);
        TaskExecutor.getInstance().postNormal(new Runnable() {
            @Override
            public void run() {
                cancelUnlockTimeout(context);
                Intent alarmIntent = new Intent("com.vivo.agent.action.AIGUIDE_WAIT_LOCK_TIME_OUT");
                unlockTimeoutIntent = PendingIntent.getBroadcast(AgentApplication.getContext(),
                        34, alarmIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    // ELAPSED_REALTIME_WAKEUP with setExactAndAllowWhileIdle fires at an exact
                    // offset from boot time, even in idle mode, and wakes the device; with millis
                    // 10000 it fires ten seconds after this runs. If the alarm service is absent
                    // nothing is armed, but the field still holds the new PendingIntent.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + millis, unlockTimeoutIntent);
                }
            }
        });
    }

    private void cancelUnlockTimeout(Context context) {
        LogUtils2.info(TAG, "cancelAIGuideUnlockTimeout");

        // Runs at once, in the caller's task, so it cancels only the alarm armed before.
        if (unlockTimeoutIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(unlockTimeoutIntent);
            unlockTimeoutIntent = null;
        }
    }

    /**
     * Only the back-tap action with its switch on, or the power action with its switch on, goes
     * further. Every exit that does not post the flow resets wake and end time to -1, except the
     * keyboard-mode branch.
     */
    public void handleWakeupAction(Context context, String action, ChannelStatus channelStatus) {
        // The min-float state is read once here and passed to the posted flow, which uses this
        // value and does not read it again.
        FloatWindowManager.getInstance().prepareFloatWindow();
        boolean isMinFloatShow = FloatWindowManager.getInstance().isMinFloatShowing();
        if (isMinFloatShow) {
            AgentServiceManager.getInstance().setMinFloatShowing(true);
        }
        // A switch counts as on for any non-zero value.
        boolean backerSwitch = AppSettings.getInstance().getBackerWakeupSwitch() != 0;
        boolean powerSwitch = AppSettings.getInstance().getPowerWakeupSwitch() != 0;
        LogUtils2.error(TAG, "power_switch = " + powerSwitch + ", backer_switch = " + backerSwitch);

        if (("com.vivo.intent.action.WAKEUP_AGENT_BY_BACKSTAGE".equals(action) && backerSwitch) ||
                ("com.vivo.intent.action.WAKEUP_AGENT_BY_POWER".equals(action) && powerSwitch)) {
            // The checks run in this order: an unsupported wakeup shows a toast, an unfinished
            // status only resets the times, and a shown base instruction dialog flag opens the
            // privacy dialog. Each of these returns before the page id is set.
            if (!channelStatus.isWakeup()) {
                AudioHelper.showUnsupportedToast(context);
                AgentSessionInfo.setWakeTime(-1);
                AgentSessionInfo.setEndTime(-1);
                return;
            }

            if (!channelStatus.isFinished()) {
                AgentSessionInfo.setWakeTime(-1);
                AgentSessionInfo.setEndTime(-1);
                return;
            }

            if (AppSettings.getInstance().isBaseInstructionDialogShown()) {
                DialogUtils.INSTANCE.buildPrivacyDialog(AgentApplication.getContext(), null).show();
                AgentSessionInfo.setWakeTime(-1);
                AgentSessionInfo.setEndTime(-1);
                return;
            }

            // Page id 05 marks the back-tap action and 04 the power action.
            if ("com.vivo.intent.action.WAKEUP_AGENT_BY_BACKSTAGE".equals(action)) {
                AgentSessionInfo.setPageId("05");
            } else {
                AgentSessionInfo.setPageId("04");
            }

            // Keyboard mode takes over only for the power action, with no chat view showing and
            // dictation off; it returns without posting the flow.
            if (SpeechRecognizerHolder.getInstance().isKeyboardModeAvailable() &&
                    "com.vivo.intent.action.WAKEUP_AGENT_BY_POWER".equals(action) && !ChatViewStatusManager.
                    getInstance().isShowFlag() && !SmartVoiceManager.getInstance().isDictationMode()) {
                SpeechRecognizerHolder.getInstance().showKeyboardModeFloatWindow(null);
                return;
            }

            // When a full-screen session, the chat view or float view type 4 or 5 is already
            // showing, the times are reset and no float state is shown, but the flow is still
            // posted.
            if (FullScreenStateHolder.getInstance().getKeepAlive() ||
                    ChatViewStatusManager.getInstance().isShowFlag() || FloatViewManager.getInstance().isShowing(4, null)
                    || FloatViewManager.getInstance().isShowing(5, null)) {
                AgentSessionInfo.setWakeTime(-1);
                AgentSessionInfo.setEndTime(-1);
            } else {
                FloatWindowManager.getInstance().showFloatState(-1, 1, channelStatus.isWakeup(), channelStatus.isEnabled());
            }

            TaskExecutor.getInstance().postNormal(() -> startWakeupFlow(isMinFloatShow, context, channelStatus, action));
        } else {
            AgentSessionInfo.setWakeTime(-1);
            AgentSessionInfo.setEndTime(-1);
        }
    }

    /**
     * When plain recording is under way with an idle engine, without duplex or continuous dialogue
     * and without the min float, only mode false is reported. Otherwise a vibration is scheduled
     * 200 ms later. An enabled channel then saves the wake-up source and reports mode true, while
     * a disabled one only stores the source as the package tag.
     */
    private void startWakeupFlow(boolean isMinFloatShow, Context context, ChannelStatus channelStatus, String action) {
        if (!SpeechManager.getInstance().isDuplexEnabled() &&
                !SpeechManager.getInstance().isContinuousDialogueEnabled() &&
                SmartVoiceManager.getInstance().isRecording() && !isMinFloatShow &&
                SmartVoiceManager.getInstance().isEngineIdle()) {
            callback.onModeChanged(false, true, 2);
        } else {
            TaskExecutor.getInstance().postNormalDelayed(() -> startAgentService(context),
                    200L, TimeUnit.MILLISECONDS);

            if (channelStatus.isEnabled()) {
                if ("com.vivo.intent.action.WAKEUP_AGENT_BY_BACKSTAGE".equals(action)) {
                    DataReportUtil.getInstance().saveWakeUpInfo("09_backer", null, null);
                } else {
                    DataReportUtil.getInstance().saveWakeUpInfo("10_power", null, null);
                }
                callback.onModeChanged(true, true, 2);
            } else {
                if("com.vivo.intent.action.WAKEUP_AGENT_BY_BACKSTAGE".equals(action)) {
                    AppSettings.getInstance().setPackageTag("09_backer");
                } else {
                    AppSettings.getInstance().setPackageTag("10_power");
                }
            }
        }
    }

    private static void startAgentService(Context context) {
        AppLaunchUtil2.vibrateLong(context);
    }

    /**
     * Shows the forbidden toast at most three times, keeping the count in a stored setting read
     * with getSceneType and written with setFunctionMode. Example: a stored count of 2 shows the
     * toast and stores 3; at 3 no toast shows. The report is scheduled every time.
     */
    public void onAiKeyForbidden(Context context) {
        //toast 提示 3次
        int hasTipTimes = AppSettings.getInstance().getSceneType(context, true);
        if (hasTipTimes < 3) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.forbidden_aikey_toast_tips), 0);
            hasTipTimes++;
            AppSettings.getInstance().setFunctionMode(context, hasTipTimes);
        }

        Map<String, String> reportMap = new HashMap<>();
        reportMap.put("path", "01");
        reportMap.put("type", "01_forbid_aikey");
        // A failure while scheduling the report is only logged at debug level and does not affect
        // the toast already shown.
        try {
            DataReportUtil.getInstance().scheduleReport("026|001|00|032", reportMap);
        } catch (Exception e) {
            LogUtils2.debug(TAG, e.getMessage());
        }
    }
}
