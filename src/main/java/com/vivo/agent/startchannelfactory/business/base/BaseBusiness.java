package com.vivo.agent.startchannelfactory.business.base;

import android.content.Intent;

import com.vivo.agent.startchannelfactory.callback.ChannelCallback;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;

/**
 * Default handleIntent does nothing. The callback is null until setCallback is called, and again
 * after clearCallback.
 */
public abstract class BaseBusiness {

    protected ChannelCallback callback;

    public void setCallback(ChannelCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public void handleIntent(Intent intent, ChannelStatus status) {}

    /** Passes wake-up notices to the callback, while there is one. */
    protected final WakeUpHandler wakeUpHandler = new WakeUpHandler();

    /** Reads the proximity state the callback tracks (near while it is waiting). */
    protected final ProximityMonitor proximityMonitor = new ProximityMonitor();

    /** A channel counts only while it is enabled. */
    protected boolean checkChannelStatus(ChannelStatus status) {
        return status != null && status.isEnabled();
    }

    protected class WakeUpHandler {
        public void notifyWakeUp(boolean voiceMode, int sender, int source) {
            if (callback != null) {
                callback.onStateChanged(voiceMode, sender, source);
            }
        }

        public void notifyWakeUpResult(boolean voiceMode, boolean wakeup, int source) {
            if (callback != null) {
                callback.onModeChanged(voiceMode, wakeup, source);
            }
        }
    }

    protected class ProximityMonitor {
        public boolean getProximityFlag() {
            return callback != null && callback.isWaiting();
        }
    }
}
