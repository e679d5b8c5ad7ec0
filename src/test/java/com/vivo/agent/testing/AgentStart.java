package com.vivo.agent.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vivo.agent.AgentService;
import com.vivo.agent.report.SmartVoiceManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the agent service as the app does and waits until its start, which runs off the main
 * thread, has made the voice engine (and with it IntentExecutor) and registered its listeners.
 */
public final class AgentStart {

    private AgentStart() {
    }

    public static ServiceController<AgentService> start() {
        ServiceController<AgentService> service = Robolectric.buildService(AgentService.class).create();
        try {
            for (int i = 0; i < 1500 && !(EventBus.getDefault().isRegistered(service.get())
                    && SmartVoiceManager.getInstance().getEngine() != null); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return service;
    }
}
