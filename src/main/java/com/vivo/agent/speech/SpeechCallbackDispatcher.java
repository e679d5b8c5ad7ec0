/*
 * Moves recognition callbacks onto the handler's thread. Each overridden listener method wraps its
 * argument in a Message with a fixed what code. The handler unpacks that code and calls the
 * matching method on the public listener field, so calls arrive in the order they were posted. A
 * message that arrives while listener is null is dropped.
 */
package com.vivo.agent.speech;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vivo.agent.interact.InteractionListener;

public class SpeechCallbackDispatcher extends InteractionListener.Adapter {
    public SpeechListener listener;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object, and that thread must have a looper.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == listener) return;
            switch (msg.what) {
                case 1:
                    listener.onBeginOfSpeech();
                    break;
                case 2:
                    listener.onBufferReceived((byte[]) msg.obj);
                    break;
                case 3:
                    listener.onEndOfSpeech();
                    break;
                case 6:
                    listener.onResults((Bundle) msg.obj);
                    break;
                case 7:
                    listener.onPartialResults((Bundle) msg.obj);
                    break;
                case 8:
                    listener.onRmsChanged((Float) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onBeginOfSpeech() {
        Message.obtain(handler, 1).sendToTarget();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // The float is autoboxed into msg.obj, which is why case 8 unboxes it as a Float.
        Message.obtain(handler, 8, rmsdB).sendToTarget();
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Message.obtain(handler, 2, buffer).sendToTarget();
    }

    @Override
    public void onEndOfSpeech() {
        Message.obtain(handler, 3).sendToTarget();
    }

    @Override
    public void onResults(Bundle results) {
        Message.obtain(handler, 6, results).sendToTarget();
    }

    @Override
    public void onPartialResults(Bundle results) {
        Message.obtain(handler, 7, results).sendToTarget();
    }
}
