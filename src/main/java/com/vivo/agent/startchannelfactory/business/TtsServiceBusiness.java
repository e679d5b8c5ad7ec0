/*
 * Handles the TTS service channel. Every intent clears the session wake and end times. Only the
 * TTS service action also turns push off and hands the intent to AgentRequestManager; other
 * actions do nothing more.
 */
package com.vivo.agent.startchannelfactory.business;

import android.content.Intent;

import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.request.AgentRequestManager;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.util.AppSettings;

/**
 * @Description: TTS播报通道
 */
public class TtsServiceBusiness extends BaseBusiness {
    /**
     * Volatile so the double-checked getInstance publishes a fully built instance.
     */
    private static volatile TtsServiceBusiness instance;

    public static TtsServiceBusiness getInstance() {
        if (instance == null) {
            synchronized (TtsServiceBusiness.class) {
                if (instance == null) {
                    instance = new TtsServiceBusiness();
                }
            }
        }
        return instance;
    }

    private TtsServiceBusiness() {}

    /**
     * Clears the callback only; instance stays set and is returned by later getInstance calls.
     */
    public static void destroy() {
        synchronized (TtsServiceBusiness.class) {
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
        // 清除唤醒计时
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
        String action = intent.getAction();
        // A null action throws here, after the timing has already been cleared.
        switch (action) {
            case "com.vivo.intent.action.JOVI_TTS_SERVICE":
                // Push is turned off only for this action, before the request is handed on.
                AppSettings.getInstance().setPushEnabled(false);
                dispatchIntent(intent);
                break;
            default:
                break;
        }
    }

    private void dispatchIntent(Intent intent) {
        // The same Intent object, extras included, is passed on as it is.
        AgentRequestManager.getInstance().handleIntent(intent);
    }
}
