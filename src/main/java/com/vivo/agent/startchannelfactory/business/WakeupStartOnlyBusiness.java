/*
 * Handles the start-only wakeup action. It tells the power-detach helper not to kill, finishes any
 * pending activity, and signals the float window manager that a wakeup has started. It uses no
 * channel status and extends BaseBusiness rather than the key-and-backer base.
 */
package com.vivo.agent.startchannelfactory.business;

import android.content.Intent;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.app.PowerDetachHelper;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;

public class WakeupStartOnlyBusiness extends BaseBusiness {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile WakeupStartOnlyBusiness instance = null;

    public static WakeupStartOnlyBusiness getInstance() {
        if (instance == null) {
            synchronized (WakeupStartOnlyBusiness.class) {
                if (instance == null) {
                    instance = new WakeupStartOnlyBusiness();
                }
            }
        }
        return instance;
    }

    private WakeupStartOnlyBusiness() {
        super();
    }

    /**
     * Under the class lock, only clears callbacks; the instance reference is kept.
     */
    public static void release() {
        synchronized (WakeupStartOnlyBusiness.class) {
            if (instance != null) {
                instance.destroy();
            }
        }
    }

    private void destroy() {
        clearCallback();
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus channelStatus) {
        String action = intent.getAction();
        // Only the start-only action triggers the three calls; any other action leaves the switch
        // with no effect.
        switch (action) {
            case "com.vivo.agent.action.wakeup_start_only":
                PowerDetachHelper.getInstance().noteNoKill();
                AgentApplication.finishPendingActivity();
                FloatWindowManager.getInstance().onWakeupStart();
                break;
        }

    }
}
