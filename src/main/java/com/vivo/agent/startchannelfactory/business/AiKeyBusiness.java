package com.vivo.agent.startchannelfactory.business;

import android.content.Intent;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.startchannelfactory.business.keybacker.KeyAndBackerCoreBusiness;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.base.app.CustomManager;
import com.vivo.agent.util.LogUtils2;

/**
 * Singleton handler for the AI key (long press, or its settings action): it wakes the assistant
 * like the power key, unless the key is disabled.
 */
public class AiKeyBusiness extends KeyAndBackerCoreBusiness {
    private static final String TAG = "AiKeyBusiness";

    private static volatile AiKeyBusiness instance = null;

    public static AiKeyBusiness getInstance() {
        if (instance == null) {
            synchronized (AiKeyBusiness.class) {
                if (instance == null) {
                    instance = new AiKeyBusiness();
                }
            }
        }
        return instance;
    }

    private AiKeyBusiness() {
        super();
    }

    public static void release() {
        synchronized (AiKeyBusiness.class) {
            if (instance != null) {
                instance.clearCallback();
            }
        }
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus channelStatus) {
        String action = intent.getAction();
        if (!"vivo.intent.action.JOVI_KEY_LONG_PRESS".equals(action)
                && !"vivo.settings.JOVI_KEY_SETTINGS_ACTION".equals(action)) {
            return;
        }
        LogUtils2.d(TAG, "ai key: " + action);
        if (!CustomManager.getInstance().isFeatureAllowed(0)) {
            onAiKeyForbidden(AgentApplication.getContext());
            AgentSessionInfo.setWakeTime(-1L);
            AgentSessionInfo.setEndTime(-1L);
            return;
        }
        // The AI key wakes like the power key.
        handleWakeupAction(AgentApplication.getContext(), "com.vivo.intent.action.WAKEUP_AGENT_BY_POWER", channelStatus);
    }
}
