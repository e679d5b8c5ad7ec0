/*
 * Delivers hotword update outcomes to an IUpdateHotWordListener fixed at construction, on the
 * given looper's thread or the main one if null. Main-thread calls go to the listener at once, and
 * others are posted and unpacked in handleMessage. Each error is reported to SdkToolClient under
 * code 10001 before the listener check.
 */
package com.vivo.speechsdk.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.asr.api.IUpdateHotWordListener;
import com.vivo.speechsdk.module.api.asr.UpdateHotwordListener;
import com.vivo.speechsdk.tools.SdkToolClient;

public class UpdateHotwordHandler implements Handler.Callback, UpdateHotwordListener {
    private static final int MSG_SUCCESS = 103;
    private static final int MSG_ERROR = 102;

    private IUpdateHotWordListener listener;
    private Handler handler = null;

    public UpdateHotwordHandler(Looper looper, IUpdateHotWordListener listener) {
        this.listener = listener;
        looper = looper == null ? Looper.getMainLooper() : looper;
        handler = new Handler(looper, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (listener == null) {
            return false;
        }
        switch (msg.what) {
            case MSG_SUCCESS:
                listener.onSuccess();
                break;
            case MSG_ERROR:
                // The SpeechError is built at delivery from the code in arg1 and the detail in
                // obj, because onError posts only those two values.
                SpeechError speechError = new SpeechError(msg.arg1, (String) msg.obj);
                listener.onError(speechError);
                break;
        }
        return false;
    }

    @Override
    public void onError(int errorCode, String errorDetail) {
        SdkToolClient.getInstance().sendCodeText(10001,
                errorCode, errorDetail);
        if (listener == null) {
            return;
        }
        // Compares against the main looper, not the handler's, so a main-thread call is delivered
        // inline even when the handler runs elsewhere.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SpeechError speechError = new SpeechError(errorCode, errorDetail);
            listener.onError(speechError);
        } else {
            handler.obtainMessage(MSG_ERROR, errorCode, 0, errorDetail).sendToTarget();
        }
    }

    @Override
    public void onSuccess() {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onSuccess();
        } else {
            handler.obtainMessage(MSG_SUCCESS).sendToTarget();
        }
    }
}
