/*
 * Carries a speech listener and an options bundle into an interaction: the listener is stored in a
 * dispatcher, and startInteraction hands that dispatcher and the bundle to the interactor,
 * returning the session it creates.
 */
package com.vivo.agent.speech;

import android.os.Bundle;
import android.os.RemoteException;

import com.vivo.agent.interact.InteractRequest;
import com.vivo.agent.interact.InteractionCallback;
import com.vivo.agent.interact.InteractionSession;
import com.vivo.agent.interact.VaVoiceInteractor;

public class BaseRecognizeRequest extends InteractRequest {

    public final SpeechCallbackDispatcher callbackHolder = new SpeechCallbackDispatcher();
    public Bundle bundle;

    /**
     * The bundle is kept by reference and passed on unchanged when the interaction starts.
     */
    public BaseRecognizeRequest(SpeechListener listener, Bundle privateOptions) {
        this.bundle = privateOptions;
        callbackHolder.listener = listener;
    }

    @Override
    public InteractionSession startInteraction(VaVoiceInteractor interactor, String packageName, InteractionCallback callback)
            throws RemoteException {

        return interactor.startInteractionWithListener(packageName, callback, callbackHolder, bundle);
    }

    public void onRequestResult(boolean finished, Bundle bundle) {}
}
