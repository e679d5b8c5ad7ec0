package com.vivo.agent.service;

import android.content.Context;

import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.event.EventDispatcher;

/**
 * The assistant's link to its :amservice process, where the screen actors run: commands for the
 * actors, and whether the float window runs on a virtual display.
 */
public class AmServiceManager {
    private static volatile AmServiceManager sInstance;

    private volatile boolean virtualDisplay;

    public static AmServiceManager getInstance() {
        if (sInstance == null) {
            synchronized (AmServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new AmServiceManager();
                }
            }
        }
        return sInstance;
    }

    /** Sends an intent command to the actors. */
    public void sendIntentCommand(IntentCommand command) {
        EventDispatcher.getInstance().sendIntentCommand(command);
    }

    public void setVirtualDisplay(boolean virtualDisplay) {
        this.virtualDisplay = virtualDisplay;
    }

    public boolean isVirtualDisplay() {
        return virtualDisplay;
    }

    /** The online data has changed: the state kept for the actors starts again. */
    public void refresh(Context context) {
        virtualDisplay = false;
    }

    public void release(Context context) {
        virtualDisplay = false;
    }
}
