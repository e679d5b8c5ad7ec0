/*
 * Delivers init results to an InitListener on a Looper's thread, using the main looper when none
 * is given. Main-thread calls reach the listener directly, and calls from other threads are posted
 * to a Handler and replayed in handleMessage. Errors go to SdkToolClient under code 10001 before
 * the listener check, so they are reported even with no listener set.
 */
package com.vivo.speechsdk.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.tools.SdkToolClient;

public class InitListenerHandler implements Handler.Callback, InitListener {

    private static final int MSG_ERROR = 102;
    private static final int MSG_SUCCESS = 103;
    private InitListener listener;
    private Handler handler = null;

    public InitListenerHandler(Looper looper) {
        looper = looper == null ? Looper.getMainLooper() : looper;
        handler = new Handler(looper, this);
    }

    public void setListener(InitListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The listener is checked again at delivery because setListener may have changed or
        // cleared it after the message was posted.
        if(listener == null) {
            return false;
        }
        switch (msg.what) {
            case MSG_ERROR:
                listener.onError((SpeechError) msg.obj);
                break;
            case MSG_SUCCESS:
                listener.onSuccess();
                break;
        }
        return false;
    }

    @Override
    public void onError(SpeechError speechError) {
        SdkToolClient.getInstance().sendCodeText(10001,
                speechError.getCode(), speechError.getDescription());
        if(listener == null) {
            return;
        }
        // The test is against the main looper, not the handler's looper, so with a non-main looper
        // a main-thread call bypasses the handler.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            listener.onError(speechError);
            return;
        }
        handler.obtainMessage(MSG_ERROR, speechError).sendToTarget();
    }

    @Override
    public void onSuccess() {
        if(listener == null) {
            return;
        }
        if(Looper.myLooper() == Looper.getMainLooper()) {
            listener.onSuccess();
            return;
        }
        handler.obtainMessage(MSG_SUCCESS).sendToTarget();
    }

}
