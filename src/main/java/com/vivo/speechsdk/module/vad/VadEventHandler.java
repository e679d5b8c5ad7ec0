/*
 * Turns the two VAD timeouts into Handler messages on a caller-supplied Looper and passes every
 * callback on to the wrapped listener when it is non-null. start() must run first, because it
 * creates the Handler that onVadData, stop() and cancel() rely on, and it arms message 0 after
 * frontTimeMs. While message 0 is still pending, speech frames only mark the state. Once it has
 * fired or been cancelled, each speech frame re-arms message 1, so message 1 fires endTimeMs after
 * the latest speech frame.
 */
package com.vivo.speechsdk.module.vad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.speechsdk.module.api.vad.VadListener;

/**
 * Message 0 fires when the front time runs out, message 1 when the end time
 * after the last speech frame runs out.
 */
public class VadEventHandler implements Handler.Callback, VadListener {
    private int frontTimeMs;
    private int endTimeMs;
    private Handler handler;
    private VadListener listener;

    // 0: waiting for speech, 1: speech detected
    private int vadState = 0;

    public VadEventHandler(VadListener listener) {
        this.listener = listener;
    }

    public void start(Looper looper, int frontTimeMs, int endTimeMs) {
        handler = new Handler(looper, this);
        this.frontTimeMs = frontTimeMs;
        this.endTimeMs = endTimeMs;
        handler.sendEmptyMessageDelayed(0, frontTimeMs);
    }

    public void stop() {
        handler.removeMessages(0);
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
        handler.removeCallbacksAndMessages(null);
        vadState = 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (listener != null) {
            listener.onVadEvent(msg.what, vadState);
        }
        return false;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onError(errorCode, errorMsg);
        }
    }

    @Override
    public void onVadData(byte[] vadData, int flag) {
        if (flag == 1) {
            vadState = 1;
        }
        if (!handler.hasMessages(0) &&
                flag == 1) {
            // Removing and re-sending message 1 pushes the end deadline back: with endTimeMs 800
            // and speech frames at 0 and 500 ms, the timeout fires at 1300 ms.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessageDelayed(1, endTimeMs);
        }
        if (listener != null) {
            listener.onVadData(vadData, flag);
        }
    }

    @Override
    public void onVadEvent(int event, int vadState) {
        if (listener != null) {
            listener.onVadEvent(event, vadState);
        }
    }

    public void cancel(int event) {
        if (handler != null) {
            handler.removeMessages(event);
        }
    }

    public int getVadState() {
        return vadState;
    }
}
