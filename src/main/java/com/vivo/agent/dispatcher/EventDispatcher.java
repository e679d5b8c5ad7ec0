package com.vivo.agent.dispatcher;

import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.report.SmartVoiceManager;

/**
 * What a card asks of the voice session when the user acts on it: send a client event, cancel the
 * running request, close the window.
 */
public class EventDispatcher {
    private static volatile EventDispatcher sInstance;

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        if (sInstance == null) {
            synchronized (EventDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new EventDispatcher();
                }
            }
        }
        return sInstance;
    }

    /** A client event (a confirm, a list choice) for the running session. */
    public void submitEvent(PayloadCreateEvent event) {
        SmartVoiceManager.getInstance().submitEvent(event);
    }

    /** Stops listening and the request that is running. */
    public void cancelCurrentRequest() {
        SmartVoiceManager.getInstance().stopRecognize();
    }

    /** Closes the voice window; reason tells why (1: the user opened something from a card). */
    public void closeWindow(int reason) {
        FloatWindowManager.getInstance().removeFloatWindow();
    }
}
