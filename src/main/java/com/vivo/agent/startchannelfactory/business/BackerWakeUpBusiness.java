/*
 * Handles the backstage wake action and ignores every other action. A request is refused when
 * voice is in the forbid-listening state, when customisation disables feature 0, or when the
 * callback is waiting while the keyguard is locked. Otherwise it is handed to handleWakeupAction
 * inherited from KeyAndBackerCoreBusiness. The second and third refusals set the session wake and
 * end times to -1, and the first leaves them unchanged.
 */
package com.vivo.agent.startchannelfactory.business;

import android.content.Intent;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.CustomManager;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.startchannelfactory.business.keybacker.KeyAndBackerCoreBusiness;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;

/**
 * @Description: 后台唤醒通道
 */
public class BackerWakeUpBusiness extends KeyAndBackerCoreBusiness {
    private static final String TAG = "BackerWakeUpBusiness";

    /**
     * Volatile for the same double-checked publication as the other channel singletons.
     */
    private static volatile BackerWakeUpBusiness instance;

    /**
     * A lazy singleton whose second check inside the lock stops racing first callers from creating
     * two instances.
     */
    public static BackerWakeUpBusiness getInstance() {
        if (instance == null) {
            synchronized (BackerWakeUpBusiness.class) {
                if (instance == null) {
                    instance = new BackerWakeUpBusiness();
                }
            }
        }
        return instance;
    }

    private BackerWakeUpBusiness() {}

    /**
     * Clears the callback but keeps instance, so getInstance keeps returning this object.
     */
    public static void destroy() {
        synchronized (BackerWakeUpBusiness.class) {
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
        String action = intent.getAction();
        // A null action throws here, because Java's switch on a String rejects null.
        switch (action) {
            case "com.vivo.intent.action.WAKEUP_AGENT_BY_BACKSTAGE":
                // 后台唤醒
                com.vivo.agent.TraceUtils.trace("wakeup start -menu-");
                // isVoiceReady returning true is treated as the forbid-listening state: it shows a
                // short toast and does not wake, and the wake timing is not cleared on this exit.
                if (AppSettings.getInstance().isVoiceReady()) {
                    LogUtils2.error(TAG, "forbid listening");
                    Toast.makeText(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.forbid_listening_remind), Toast.LENGTH_SHORT).show();
                } else {
                    //定制：Menu键唤醒是否禁用
                    if (!CustomManager.getInstance().isFeatureAllowed(0)) {
                        LogUtils2.warn(TAG,"menukey is disabled!");
                        // Any toast already showing is hidden before the long disable tip appears.
                        ToastUtils.hideToast();
                        ToastUtils.showToast(AgentApplication.getContext(), AgentApplication.getContext().getResources().getString(R.string.custom_menukey_disable_tip), Toast.LENGTH_LONG);
                        AgentSessionInfo.setWakeTime(-1L);
                        AgentSessionInfo.setEndTime(-1L);
                        return;
                    }

                    LogUtils2.debug(TAG, "power press,the proximityFlag is " + callback.isWaiting());
                    // Both conditions must hold to drop the press. A waiting callback on an
                    // unlocked screen, or a locked screen with no wait, still wakes.
                    if (callback.isWaiting() && com.vivo.agent.util.AppLaunchUtil2.isKeyguardLocked3(AgentApplication.getContext())) {
                        AgentSessionInfo.setWakeTime(-1L);
                        AgentSessionInfo.setEndTime(-1L);
                    } else {
                        // Passes the intent's own action, which on this branch is always the
                        // backstage action.
                        handleWakeupAction(AgentApplication.getContext(), intent.getAction(), channelStatus);
                    }
                }
                break;
            default:
                break;
        }
    }
}
