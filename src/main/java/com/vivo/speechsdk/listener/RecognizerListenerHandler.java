/*
 * Moves recognizer callbacks onto one Looper's thread, the main looper if null is given. Each
 * callback returns early when there is no listener. Otherwise it calls the listener directly if
 * already on that looper's thread, or posts a message for handleMessage to unpack: what names the
 * callback, arg1 holds any int and obj holds any payload. onError reports to SdkToolClient and
 * SessionTracker, and onResult calls SessionTracker track(9). Both do this before the listener
 * check, so tracking happens even with no listener set.
 */
package com.vivo.speechsdk.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.asr.api.IRecognizerListener;
import com.vivo.speechsdk.module.api.asr.SessionTracker;
import com.vivo.speechsdk.tools.SdkToolClient;

public class RecognizerListenerHandler implements Handler.Callback, IRecognizerListener {

    /**
     * Private message codes. Only their distinctness matters, since handleMessage switches on them
     * and ignores unknown codes.
     */
    private static final int MSG_RESULT = 102;
    private static final int MSG_RECORD_START = 103;
    private static final int MSG_RECORD_END = 104;
    private static final int MSG_VOLUME = 105;
    private static final int MSG_END = 106;
    private static final int MSG_EVENT = 107;
    private static final int MSG_ERROR = 108;
    private static final int MSG_SPEECH_START = 109;
    private static final int MSG_SPEECH_END = 110;

    private IRecognizerListener listener;
    private Handler handler = null;
    /**
     * Kept so each callback can tell whether it already runs on the delivery thread.
     */
    private Looper looper;

    public RecognizerListenerHandler(Looper looper) {
        this(looper, null);
    }

    public RecognizerListenerHandler(Looper looper, IRecognizerListener listener) {
        this.listener = listener;
        looper = looper == null ? Looper.getMainLooper() : looper;
        this.looper = looper;
        handler = new Handler(looper, this);
    }

    public void setListener(IRecognizerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The listener is read at delivery time. A message posted before setListener(null) is
        // dropped, and one posted before a replacement goes to the new listener.
        if (listener == null) {
            return false;
        }
        switch (msg.what) {
            case MSG_RESULT:
                // Status travels in arg1 and the text in obj, matching how onResult builds the
                // message.
                listener.onResult(msg.arg1, (String) msg.obj);
                break;
            case MSG_RECORD_START:
                listener.onRecordStart();
                break;
            case MSG_RECORD_END:
                listener.onRecordEnd();
                break;
            case MSG_SPEECH_START:
                listener.onSpeechStart();
                break;
            case MSG_SPEECH_END:
                listener.onSpeechEnd();
                break;
            case MSG_VOLUME:
                listener.onVolumeChanged(msg.arg1, (byte[]) msg.obj);
                break;
            case MSG_END:
                listener.onEnd();
                break;
            case MSG_EVENT:
                listener.onEvent(msg.arg1, (Bundle) msg.obj);
                break;
            case MSG_ERROR:
                listener.onError((SpeechError) msg.obj);
                break;
        }
        return false;
    }

    @Override
    public void onEnd() {
        if (listener == null) {
            return;
        }
        // Unlike the init, hotword and VAD handlers, the thread test uses this handler's own
        // looper. With a background looper, calls from that thread run inline and main-thread
        // calls are posted.
        if (Looper.myLooper() == looper) {
            listener.onEnd();
        } else {
            handler.obtainMessage(MSG_END).sendToTarget();
        }
    }

    @Override
    public void onError(SpeechError error) {
        SdkToolClient.getInstance().sendCodeText(10001,
                error.getCode(), error.getDescription());
        SessionTracker.getInstance().error(error.getCode());
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == looper) {
            listener.onError(error);
        } else {
            handler.obtainMessage(MSG_ERROR, error).sendToTarget();
        }
    }

    @Override
    public void onEvent(int eventCode, Bundle data) {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == looper) {
            listener.onEvent(eventCode, data);
        } else {
            // eventCode rides in arg1 and the Bundle in obj; arg2 is unused.
            handler.obtainMessage(MSG_EVENT, eventCode, 0, data).sendToTarget();
        }
    }

    @Override
    public void onRecordEnd() {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == looper) {
            listener.onRecordEnd();
        } else {
            handler.obtainMessage(MSG_RECORD_END).sendToTarget();
        }
    }

    @Override
    public void onRecordStart() {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == looper) {
            listener.onRecordStart();
        } else {
            handler.obtainMessage(MSG_RECORD_START).sendToTarget();
        }
    }

    @Override
    public void onResult(int status, String result) {
        SessionTracker.getInstance().track(9);
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == looper) {
            listener.onResult(status, result);
        } else {
            // A result posted from another thread is delivered later on the looper thread, queued
            // behind callbacks posted before it.
            handler.obtainMessage(MSG_RESULT, status, 0, result).sendToTarget();
        }
    }

    @Override
    public void onSpeechEnd() {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == looper) {
            listener.onSpeechEnd();
        } else {
            handler.obtainMessage(MSG_SPEECH_END).sendToTarget();
        }
    }

    @Override
    public void onSpeechStart() {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == looper) {
            listener.onSpeechStart();
        } else {
            handler.obtainMessage(MSG_SPEECH_START).sendToTarget();
        }
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == looper) {
            listener.onVolumeChanged(volume, data);
        } else {
            // Volume goes in arg1 and the audio bytes in obj.
            handler.obtainMessage(MSG_VOLUME, volume, 0, data).sendToTarget();
        }
    }

}
