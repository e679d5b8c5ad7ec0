package com.vivo.agent.startchannelfactory.business;

import android.content.Intent;

import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;

/**
 * Singleton handler for the start of an AI-key long press: the float window is prepared so
 * that it opens at once when the long press completes.
 */
public class AiLongPrepareBusiness extends BaseBusiness {
    private static volatile AiLongPrepareBusiness instance = null;

    public static AiLongPrepareBusiness getInstance() {
        if (instance == null) {
            synchronized (AiLongPrepareBusiness.class) {
                if (instance == null) {
                    instance = new AiLongPrepareBusiness();
                }
            }
        }
        return instance;
    }

    private AiLongPrepareBusiness() {
        super();
    }

    public static void release() {
        synchronized (AiLongPrepareBusiness.class) {
            if (instance != null) {
                instance.clearCallback();
            }
        }
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus channelStatus) {
        if ("vivo.intent.action.JOVI_KEY_LONG_PREPARE".equals(intent.getAction()) && channelStatus.isWakeup()) {
            FloatWindowManager.getInstance().prepareFloatWindow();
        }
    }
}
