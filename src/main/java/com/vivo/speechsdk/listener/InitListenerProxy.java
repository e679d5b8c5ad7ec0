/*
 * Forwards init results to an optional InitListener on the caller's own thread. Each error is
 * reported to SdkToolClient under code 10001 whether or not a listener is set; with no listener,
 * results are dropped.
 */
package com.vivo.speechsdk.listener;

import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.tools.SdkToolClient;

public class InitListenerProxy implements InitListener {

    private InitListener listener;

    public void setListener(InitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(SpeechError speechError) {
        SdkToolClient.getInstance().sendCodeText(10001,
                speechError.getCode(), speechError.getDescription());
        if(listener != null) {
            listener.onError(speechError);
        }
    }

    @Override
    public void onSuccess() {
        if(listener != null) {
            listener.onSuccess();
        }
    }

}
