/*
 * Relays VAD errors, events and per-chunk data to an IVadListener that can be set or replaced at
 * any time. Delivery happens on the given looper's thread, or on the main looper if none is given.
 * Main-thread calls invoke the listener at once, and others are posted as messages and replayed in
 * handleMessage. Unlike the other handler classes in this package, errors are not reported to
 * SdkToolClient.
 */
package com.vivo.speechsdk.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.asr.api.IVadListener;

public class VadListenerHandler implements Handler.Callback, IVadListener {

    private static final int MSG_ERROR = 102;
    private static final int MSG_EVENT = 103;
    private static final int MSG_VAD_DATA = 104;

    private IVadListener listener;
    private Handler handler = null;

    public VadListenerHandler(Looper looper) {
        looper = looper == null ? Looper.getMainLooper() : looper;
        handler = new Handler(looper, this);
    }

    public void setListener(IVadListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message whose listener was cleared before delivery is dropped silently.
        if(listener == null) {
            return false;
        }
        switch (msg.what) {
            case MSG_ERROR:
                listener.onError((SpeechError) msg.obj);
                break;
            case MSG_EVENT:
                listener.onEvent(msg.arg1, (Bundle) msg.obj);
                break;
            case MSG_VAD_DATA:
                // The chunk comes from obj and its flag from arg1, the reverse of the order in
                // which they are passed to the listener.
                listener.onVadData((byte[]) msg.obj, msg.arg1);
                break;
        }
        return false;
    }

    @Override
    public void onError(SpeechError speechError) {
        if(listener == null) {
            return;
        }
        // The test is against the main looper, so a handler built on another looper still runs
        // main-thread calls inline.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            listener.onError(speechError);
            return;
        }
        handler.obtainMessage(MSG_ERROR, 0, 0, speechError).sendToTarget();
    }

    @Override
    public void onEvent(int eventType, Bundle result) {
        if(listener == null) {
            return;
        }
        if(Looper.myLooper() == Looper.getMainLooper()) {
            listener.onEvent(eventType, result);
            return;
        }
        handler.obtainMessage(MSG_EVENT, eventType, 0, result).sendToTarget();
    }

    @Override
    public void onVadData(byte[] data, int flag) {
        if(listener == null) {
            return;
        }
        if(Looper.myLooper() == Looper.getMainLooper()) {
            listener.onVadData(data, flag);
            return;
        }
        handler.obtainMessage(MSG_VAD_DATA, flag, 0, data).sendToTarget();
    }
}
