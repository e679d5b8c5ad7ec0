/*
 * Handles the find-phone channel for every intent it receives, without checking the action. Unless
 * voice is in the forbid-listening state, it clears the wake timing and turns push off. It then
 * either reports an event, wakes the screen and opens the find-phone page, or, under super power
 * save, starts the wakeup service instead.
 */
package com.vivo.agent.startchannelfactory.business;

import android.content.Intent;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.DeviceUtils2;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.FindPhoneActivity;

import java.util.Map;

/**
 * @Description: 闻声寻机通道
 */
public class FindPhoneBusiness extends BaseBusiness {
    private static final String TAG = "FindPhoneBusiness";

    /**
     * Volatile so the double-checked getInstance publishes a fully built instance.
     */
    private static volatile FindPhoneBusiness instance;

    public static FindPhoneBusiness getInstance() {
        if (instance == null) {
            synchronized (FindPhoneBusiness.class) {
                if (instance == null) {
                    instance = new FindPhoneBusiness();
                }
            }
        }
        return instance;
    }

    private FindPhoneBusiness() {}

    /**
     * Only clears the callback; the singleton itself stays in place.
     */
    public static void destroy() {
        synchronized (FindPhoneBusiness.class) {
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
        // The forbid-listening exit returns before any state change, so push and the wake timing
        // keep their earlier values.
        if (AppSettings.getInstance().isVoiceReady()) {
            LogUtils2.error(TAG, "forbid listening");
            Toast.makeText(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.forbid_listening_remind), Toast.LENGTH_SHORT).show();
            return;
        }
        // The wake timing is cleared on every accepted request, whichever of the two branches
        // follows.
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
        AppSettings.getInstance().setPushEnabled(false);
        if (!com.vivo.agent.base.util.SpecialStateBaseUtil.isSuperPowerSaveOn()) {
            // The event report is sent only on the normal path; the super power save path reports
            // nothing.
            DataReportUtil.getInstance().scheduleReport("000|009|126|032", (Map) null);
            prepareFindPhone();
        } else {
            DeviceUtils2.startWakeupService();
        }
    }

    /**
     * 闻声寻机：点亮屏幕并打开寻机页面
     */
    private void prepareFindPhone() {
        // The screen wake is requested before the activity starts, so the two always happen in
        // this order.
        com.vivo.agent.util.AppLaunchUtil2.handleScreenWakeup(1, false);
        launchFindPhoneActivity();
    }

    private void launchFindPhoneActivity() {
        Intent intent = new Intent(com.vivo.agent.app.AgentApplication.getContext(), FindPhoneActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        com.vivo.agent.base.device.ActivityLauncher.startActivitySafely(com.vivo.agent.app.AgentApplication.getContext(), intent);
    }
}
