package com.vivo.agent.floatwindow.disappear;

import com.vivo.agent.floatwindow.manager.FloatWindowManager;

/**
 * The speech and receive states that AgentService reports, and the command status of the float
 * window, for the code that decides about the window.
 */
public class FloatStateHolder {
    private static volatile FloatStateHolder sInstance;

    private volatile int speechStatus = -1;
    private volatile int receiveState = -1;

    public static FloatStateHolder getInstance() {
        if (sInstance == null) {
            synchronized (FloatStateHolder.class) {
                if (sInstance == null) {
                    sInstance = new FloatStateHolder();
                }
            }
        }
        return sInstance;
    }

    public void setSpeechStatus(int status) {
        speechStatus = status;
    }

    public int getSpeechStatus() {
        return speechStatus;
    }

    public void setReceiveState(int type) {
        receiveState = type;
    }

    public int getReceiveState() {
        return receiveState;
    }

    /** The command status of the float window (FloatWindowManager). */
    public int getCommandStatus() {
        return FloatWindowManager.getInstance().getCommandStatus();
    }

    /** The state of the float window: its command status. */
    public int getFloatState() {
        return getCommandStatus();
    }
}
