package com.vivo.agent.executor;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.vivo.actor.sdk.ActorManagerApi;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.event.EventDispatcher;

import java.util.Map;

/**
 * The agent side a command handler talks to: results, questions, cards and notifications go to
 * EventDispatcher; it also speaks texts, tells the media volume and keeps the screen-reading state.
 */
public class CommandManagerService implements ActorManagerApi {
    private volatile int mScreenReadState;

    @Override
    public void onEvent(String res) {
        EventDispatcher.getInstance().onRespone(res);
    }

    @Override
    public void requestAsk(String tts) {
        EventDispatcher.getInstance().requestAsk(tts);
    }

    @Override
    public void requestDisplay(String event) {
        EventDispatcher.getInstance().requestDisplay(event);
    }

    @Override
    public void notifyAgent(int event) {
        EventDispatcher.getInstance().notifyAgent(event);
    }

    @Override
    public void reportVivoData(String eventId, Map<String, String> params, int tag) {
    }

    /**
     * Asks with the text, or shows it and (with speak) says it; autoStop ends the floating message
     * after speaking.
     */
    public void speakText(String text, boolean ask, boolean speak, boolean autoStop) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (ask) {
            EventDispatcher.getInstance().requestAsk(text);
            return;
        }
        EventDispatcher.getInstance().requestDisplay(text);
        if (speak) {
            EventDispatcher.getInstance().requestNlg(text, autoStop);
        }
    }

    /** The current media volume. */
    public int getLastVolume() {
        AudioManager audioManager = (AudioManager) AgentApplication.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    public void setScreenReadState(int state) {
        mScreenReadState = state;
    }

    public int getScreenReadState() {
        return mScreenReadState;
    }
}
