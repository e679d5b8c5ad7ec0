/*
 * Handles voice-command intents keyed by an "action" extra: "closeVoice" tears down the float
 * window and resets the command executor, while "openVoice" with a non-empty "query" opens the
 * voice UI and sends the query. The open path needs the ChannelStatus to allow wakeup and to
 * report the previous session finished, then wakes the screen and calls handleOpenVoice.
 */
package com.vivo.agent.startchannelfactory.business;

import android.content.Intent;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.LogUtils;

public class VoiceCommandBusiness extends BaseBusiness {
    private static final String TAG = "ThirdPartyBusiness";
    private volatile static VoiceCommandBusiness instance;

    public static VoiceCommandBusiness getInstance() {
        if (instance == null) {
            synchronized (VoiceCommandBusiness.class) {
                if (instance == null) {
                    instance = new VoiceCommandBusiness();
                }
            }
        }
        return instance;
    }

    private VoiceCommandBusiness() {
    }

    /**
     * Clears the BaseBusiness callback but leaves instance set, so getInstance keeps returning the
     * same object.
     */
    public static void release() {
        synchronized (VoiceCommandBusiness.class) {
            if (instance != null) {
                instance.stop();
            }
        }
    }

    private void stop() {
        clearCallback();
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus context) {
        String command = intent.getStringExtra("query");
        String action = intent.getStringExtra("action");
        // Checked before anything else, so closeVoice works whatever the query holds.
        if ("closeVoice".equals(action)) {
            FloatWindowManager.getInstance().removeFloatWindowAndStatus();
            EventDispatcher.getInstance().resetCommandExecutor(2);
            AgentSessionInfo.setWakeTime(-1L);
            AgentSessionInfo.setEndTime(-1L);
            return;
        }
        if ("openVoice".equals(action) && !TextUtils.isEmpty(command)) {
            // Each early return here also resets the session wake and end times to -1; an
            // unsupported wakeup additionally shows a toast.
            if (!context.isWakeup()) {
                AudioHelper.showUnsupportedToast(AgentApplication.getContext());
                AgentSessionInfo.setWakeTime(-1L);
                AgentSessionInfo.setEndTime(-1L);
                return;
            }
            if (!context.isFinished()) {
                AgentSessionInfo.setWakeTime(-1L);
                AgentSessionInfo.setEndTime(-1L);
                return;
            }
            AppLaunchUtil2.handleScreenWakeup(1, false);
            handleOpenVoice(intent);
        }
    }

    /**
     * The minimal-float flag is set only when no keep-alive full-screen view, chat view, or float
     * of type 4 or 5 is showing; otherwise the session times are cleared and the command still
     * proceeds.
     */
    public void handleOpenVoice(Intent intent) {
        if (!FullScreenStateHolder.getInstance().getKeepAlive() && !ChatViewStatusManager.getInstance().isShowFlag()
                && !FloatViewManager.getInstance().isFloatShowing(4, null)
                && !FloatViewManager.getInstance().isFloatShowing(5, null)) {
            FloatWindowManager.getInstance().resetJoviShow();
            FloatWindowManager.getInstance().setMinFloatFlag(true);
        } else {
            AgentSessionInfo.setWakeTime(-1L);
            AgentSessionInfo.setEndTime(-1L);
        }

        // When updateInstructionDialog returns false the intent goes to showWithIntent and no
        // command is sent.
        if (!AppSettings.getInstance().updateInstructionDialog()) {
            FloatWindowManager.getInstance().showWithIntent(intent);
            return;
        }
        String query = intent.getStringExtra("query");
        // During recording the query is dropped with a warning; it is also dropped silently when
        // the privacy-dialog check returns false.
        if (!SmartVoiceManager.getInstance().isRecording()) {
            if (SpecialStateBaseUtil.isUserPrivacyDialogShown()) {
                AgentSessionInfo.setPageId("09");
                String callerValues = intent.getStringExtra("caller_info");
                if (!TextUtils.isEmpty(callerValues)) {
                    // callback comes from BaseBusiness; caller_info is copied onto it only when
                    // non-empty, before the command is sent with type 14.
                    callback.putExtra("caller_info", callerValues);
                }
                EventDispatcher.getInstance().sendCommand(query, 14);
            }
        } else {
            LogUtils.w(TAG, "jovi is recording!");
        }
    }

}
