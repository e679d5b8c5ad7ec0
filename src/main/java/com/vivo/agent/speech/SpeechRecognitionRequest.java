/*
 * A recognition request that also carries a prompt and a set of options. It reuses the base
 * class's listener dispatcher and bundle but starts the interaction through the interactor's
 * options-aware call. It implements OptionResultListener so it can receive option results, which
 * it does not act on.
 */
package com.vivo.agent.speech;

import android.os.Bundle;
import android.os.RemoteException;

import com.vivo.agent.interact.InteractionCallback;
import com.vivo.agent.interact.InteractionSession;
import com.vivo.agent.interact.Option;
import com.vivo.agent.interact.OptionResultListener;
import com.vivo.agent.interact.Prompt;
import com.vivo.agent.interact.VaVoiceInteractor;

public class SpeechRecognitionRequest extends BaseRecognizeRequest implements OptionResultListener {

    public final Prompt prompt;
    public final Option[] options;

    public SpeechRecognitionRequest(Prompt prompt, Option[] options, Bundle privateOptions, SpeechListener listener) {
        super(listener, privateOptions);
        this.prompt = prompt;
        this.options = options;
    }

    @Override
    public InteractionSession startInteraction(VaVoiceInteractor interactor, String packageName, InteractionCallback callback)
            throws RemoteException {
        // Passes the same dispatcher and bundle as the base class, adding the prompt and options.
        return interactor
                .startInteractionWithListenerAndOptions(packageName, callback, callbackHolder, prompt, options, bundle);
    }

    @Override
    public String getName() {
        return "RecognizeOptionRequest";
    }

    @Override
    public void onOptionResult(boolean finished, Option[] options, Bundle bundle) {

    }
}
