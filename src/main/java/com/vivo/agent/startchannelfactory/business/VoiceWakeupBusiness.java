package com.vivo.agent.startchannelfactory.business;

import android.content.Intent;

import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

/**
 * Singleton handler for the voice wakeup (the wake word, from the phone or a TWS earphone, extra
 * is_tws): the float window opens and listening starts. cancel (recognition cancelled) drops the
 * wake time of the session.
 */
public class VoiceWakeupBusiness extends BaseBusiness {
    private static final String TAG = "VoiceWakeupBusiness";

    private static volatile VoiceWakeupBusiness instance = null;

    public static VoiceWakeupBusiness getInstance() {
        if (instance == null) {
            synchronized (VoiceWakeupBusiness.class) {
                if (instance == null) {
                    instance = new VoiceWakeupBusiness();
                }
            }
        }
        return instance;
    }

    private VoiceWakeupBusiness() {
        super();
    }

    public static void release() {
        synchronized (VoiceWakeupBusiness.class) {
            if (instance != null) {
                instance.destroy();
            }
        }
    }

    private void destroy() {
        clearCallback();
    }

    /** The listening of this wakeup was cancelled. */
    public void cancel() {
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus channelStatus) {
        if (!"com.vivo.agent.action.wakeup_by_voice".equals(intent.getAction())) {
            return;
        }
        boolean fromTws = intent.getBooleanExtra("is_tws", false);
        LogUtils2.d(TAG, "voice wakeup, tws: " + fromTws);
        // Without wakeup allowed, or while listening is forbidden, the wakeup ends here.
        if (!channelStatus.isWakeup() || AppSettings.getInstance().isVoiceReady()) {
            AgentSessionInfo.setWakeTime(-1L);
            AgentSessionInfo.setEndTime(-1L);
            return;
        }
        AgentSessionInfo.setPageId(fromTws ? "08" : "03");
        DataReportUtil.getInstance().saveWakeUpInfo(fromTws ? "02_bluetooth" : "03_voice", null, null);
        FloatWindowManager.getInstance().showFloatWindow(-1, 1, channelStatus.isWakeup());
        if (callback != null) {
            callback.onModeChanged(true, true, fromTws ? 1 : 3);
        }
    }
}
