package com.vivo.agent.interact;

import android.content.Context;
import android.os.RemoteException;

/**
 * One interaction asked of the voice skill service. InteractController starts it; the service
 * answers through the controller, which hands the result to the request's subclass and then
 * finishes it.
 */
public abstract class InteractRequest {
    public InteractionSession session;
    public Context context;
    public String description;

    /** Starts the interaction on the service and returns its session. */
    public abstract InteractionSession startInteraction(VaVoiceInteractor interactor, String packageName,
            InteractionCallback callback) throws RemoteException;

    public InteractionSession start(VaVoiceInteractor interactor, String packageName, InteractionCallback callback)
            throws RemoteException {
        return startInteraction(interactor, packageName, callback);
    }

    public boolean isActive() {
        return session != null;
    }

    /** Asks the service to cancel the interaction. */
    public void cancel() {
        if (session == null) {
            return;
        }
        try {
            session.cancel();
        } catch (RemoteException e) {
            InteractLog.warn("cancel interaction failed", e);
        }
    }

    /** The service cancelled the interaction. */
    public void onCancelled() {
    }

    public void finish() {
        session = null;
        context = null;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return getName() + "{" + description + "}";
    }
}
