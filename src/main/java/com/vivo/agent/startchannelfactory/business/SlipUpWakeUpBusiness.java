/*
 * Handles the swipe-up wake gesture. handleIntent accepts only the slip-up action and shows a
 * forbid-listening toast when AppSettings reports voice ready. Otherwise handleSlipUpWakeUp checks
 * the channel status in order: no wake-up support shows a toast, and an unfinished status shows a
 * privacy dialog. On a full pass it reads the extras, opens the car-mode float view or the float
 * window unless full-screen keep-alive or the chat view is active, and then notifies the inherited
 * wakeUpHandler based on recording and enabled state.
 */
package com.vivo.agent.startchannelfactory.business;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.DialogUtils;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;

public class SlipUpWakeUpBusiness extends BaseBusiness{
    private static volatile SlipUpWakeUpBusiness instance;
    private final String tag = "SlipUpWakeUpBusiness";
    /**
     * Built lazily on first need and then reused; later calls only re-show it if it is hidden.
     */
    private AlertDialog dialog;

    private SlipUpWakeUpBusiness() { }

    public static SlipUpWakeUpBusiness getInstance() {
        if (instance == null) {
            synchronized (SlipUpWakeUpBusiness.class) {
                if (instance == null) {
                    instance = new SlipUpWakeUpBusiness();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        synchronized (SlipUpWakeUpBusiness.class) {
            if (instance != null) {
                instance.release();
            }
        }
    }

    private void release() {
        releaseResources();
    }

    private void releaseResources() {
        clearCallback();
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus channelStatus) {
        switch (intent.getAction()) {
            case "com.vivo.intent.action.WAKEUP_AGENT_BY_SLIP_UP":
                if (AppSettings.getInstance().isVoiceReady()) {
                    LogUtils2.e(tag, "forbid listening");
                    Toast.makeText(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.forbid_listening_remind), Toast.LENGTH_SHORT).show();
                } else {
                    handleSlipUpWakeUp(channelStatus, intent.getExtras());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理上划唤醒
     */
    private void handleSlipUpWakeUp(ChannelStatus channelStatus, Bundle bundle) {
        // Both early exits reset wake and end times to -1 before returning, so no wake is
        // recorded.
        if (!channelStatus.isWakeup()) {
            AudioHelper.showUnsupportedToast(AgentApplication.getContext());
            AgentSessionInfo.setWakeTime(-1);
            AgentSessionInfo.setEndTime(-1);
            return;
        }
        if (!channelStatus.isFinished()) {
            AgentSessionInfo.setWakeTime(-1);
            AgentSessionInfo.setEndTime(-1);
            if (dialog == null) {
                dialog = DialogUtils.INSTANCE.buildPrivacyDialog(AgentApplication.getContext(), null);
                dialog.setCanceledOnTouchOutside(true);
                // TYPE_APPLICATION_OVERLAY lets a dialog built on the application context show
                // without an activity window.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                dialog.show();
            } else {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
            return;
        }
        LogUtils2.d(tag, "wakeupAgentSlipUp bundle: " + bundle);
        // Empty defaults keep the isEmpty and equals checks below valid when the bundle or a key
        // is missing. Any value type is converted with toString.
        String inviteWord = "";
        String appId = "";
        if (bundle != null) {
            if (bundle.get("extras") != null) {
                inviteWord = bundle.get("extras").toString();
            }
            if (bundle.get("appid") != null) {
                appId = bundle.get("appid").toString();
            }
        }

        // The float UI opens only when neither keep-alive nor the chat view holds the screen.
        // Otherwise the times are reset, but the wake-up notification below still runs.
        if (!FullScreenStateHolder.getInstance().getKeepAlive() && !ChatViewStatusManager.getInstance().isShowFlag()) {
            AgentService agentService = AgentServiceManager.getInstance().getAgentService();
            if (agentService != null && !TextUtils.isEmpty(appId)) {
                agentService.putNluRequestSlot("app_id", appId);
            }
            // The car-mode path needs both the settings flag and an inviteWord exactly equal to
            // "com.vivo.carmode". It shows float view 4 with source 1 and adds the app_wait slot.
            // The app_id slot above applies to both paths.
            if (AppSettings.getInstance().updateInstructionDialog() && "com.vivo.carmode".equals(inviteWord)) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("source", 1);
                FloatViewManager.getInstance().showFloatView(4, params);
                if (agentService != null) {
                    agentService.putNluRequestSlot("app_wait", "1");
                }
            } else {
                FloatWindowManager.getInstance().showFloatWindow(-1,1, channelStatus.isWakeup());
            }
        } else {
            AgentSessionInfo.setWakeTime(-1);
            AgentSessionInfo.setEndTime(-1);
        }
        // When recording is active, a plain wake-up is notified. When the channel is enabled, the
        // page id, report and result notification run. Otherwise only the package tag is stored.
        if (SmartVoiceManager.getInstance().isRecording()) {
            wakeUpHandler.notifyWakeUp(false, 0, 0);
        } else if (channelStatus.isEnabled()) {
            AgentSessionInfo.setPageId("09");
            DataReportUtil.getInstance().saveWakeUpInfo("11_slip_up", null, null);
            // Queued rather than run inline; it stops speech only if car mode is active when the
            // task runs.
            TaskExecutor.getInstance().postNormal(new Runnable() {
                @Override
                public void run() {
                    LogUtils2.d(tag, "wakeup by carmode!");
                    if (MinFloatDisappearEngine.getInstance().isInCarMode()) {
                        SpeechManager.getInstance().onStopByUser();
                    }
                }
            });
            wakeUpHandler.notifyWakeUpResult(true, false, 0);
        } else {
            AppSettings.getInstance().setPackageTag("11_slip_up");
        }
    }
}
