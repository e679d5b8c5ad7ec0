package com.vivo.agent.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vivo.agent.AgentService;

import org.robolectric.RuntimeEnvironment;

/**
 * The services the app started, without the plain agent service start that the app makes a
 * second after any page starts (AgentApplication's activity callbacks), which may land anywhere.
 */
public final class StartedServices {

    private StartedServices() {
    }

    /** The next started service other than that plain start, or null. */
    public static Intent next() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && intent.getAction() == null && intent.getComponent() != null
                && AgentService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
