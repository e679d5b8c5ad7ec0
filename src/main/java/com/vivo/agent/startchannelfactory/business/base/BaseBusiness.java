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
}
