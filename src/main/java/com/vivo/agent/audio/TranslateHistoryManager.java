/*
 * Speaks a text or URL through SmartVoiceManager with one shared SpeechCallback and passes its
 * begin, pause, resume and completion events on to the registered PlayerListener. The playing flag
 * follows those events and decides whether stopPlay asks SmartVoiceManager to stop and whether
 * completion gives up audio focus. A start time set by setStartTime is reported as a duration when
 * speech begins.
 */
package com.vivo.agent.audio;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TranslateHistoryManager {

    private final String tag = "TranslatePlayManager";
    /**
     * Holds at most one listener, since registerListener clears the list before adding.
     */
    private List<PlayerListener> listeners = new ArrayList<>();
    private static volatile TranslateHistoryManager instance = null;

    private AudioManager audioManager = null;
    private boolean playing = false;
    private long playStartTime;

    /**
     * Any focus change, loss or gain, stops playback and gives up focus.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            stopPlay();
            audioManager.abandonAudioFocus(focusListener);
        }
    };

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static TranslateHistoryManager getInstance() {
        if (instance == null) {
            instance = new TranslateHistoryManager();
        }
        return instance;
    }

    /**
     * Builds the shared callback once; speechListener is still null here because field
     * initializers run before the constructor body.
     */
    private TranslateHistoryManager() {
        if (null == speechListener) {
            audioManager = (AudioManager) AgentApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
            speechListener = new SpeechCallback() {
                @Override
                public void onStart() {
                    LogUtils2.d(tag, "onStart");
                }

                @Override
                public void onSpeakBegin() {
                    LogUtils2.d(tag, "onPlayBegin");
                    SpeechManager.getInstance().onAutoStartRequest(true);

                    // A start time of zero or less means none was set, so no duration is reported;
                    // e.g. a start set 800 ms before begin reports 800. The start time is not
                    // cleared, so later begins measure from it until setStartTime is called again.
                    if (0 < playStartTime) {
                        DataReportUtil.getInstance().reportDurationEvent("Sogou.playTts", System.currentTimeMillis() - playStartTime);
                    }
                    Iterator<PlayerListener> it = listeners.iterator();
                    while (it.hasNext()) {
                        PlayerListener l = it.next();
                        l.onPlayBegin();
                    }
                }

                @Override
                public void onCompleted(int code) {
                    LogUtils2.d(tag, "onCompleted : " + code);
                    // Focus is given up only if this manager still counted itself as playing.
                    if (playing && audioManager != null) {
                        audioManager.abandonAudioFocus(focusListener);
                    }
                    playing = false;
                    Iterator<PlayerListener> it = listeners.iterator();
                    while (it.hasNext()) {
                        PlayerListener l = it.next();
                        l.onPlayCompleted();
                    }
                }

                @Override
                public void onBufferProgress(int progress) {

                }

                @Override
                public void onSpeakPaused() {
                    LogUtils2.d(tag, "onSpeakPaused");
                    playing = false;
                    Iterator<PlayerListener> it = listeners.iterator();
                    while (it.hasNext()) {
                        PlayerListener l = it.next();
                        l.onPlayPaused();
                    }

                }

                @Override
                public void onSpeakResumed() {
                    LogUtils2.d(tag, "onSpeakResumed");
                    playing = true;
                    Iterator<PlayerListener> it = listeners.iterator();
                    while (it.hasNext()) {
                        PlayerListener l = it.next();
                        l.onPlayResumed();
                    }

                }

                @Override
                public void onDataReport(String packageName, Map params, int dataValue) {

                }
            };
        }
    }

    /**
     * Empty or null input is ignored and leaves playing unchanged.
     */
    public void play(String playUrl) {
        if (!TextUtils.isEmpty(playUrl)) {
            LogUtils2.d(tag, "audioUri:" + playUrl);
            SmartVoiceManager.getInstance().speakWithListener(playUrl, speechListener);
            playing = true;
        }
    }

    /**
     * Asks SmartVoiceManager to stop only while playing, but clears the flag every time.
     */
    public void stopPlay() {
        if (playing) {
            SmartVoiceManager.getInstance().stopSpeaking();
        }
        playing = false;
    }

    /**
     * Replaces any earlier listener rather than adding to it.
     */
    public void registerListener(PlayerListener listener) {
        LogUtils2.d(tag, "registerListener");
        listeners.clear();
        listeners.add(listener);
    }

    public void unregisterListeners() {
        listeners.clear();
    }

    public long getStartTime() {
        return playStartTime;
    }

    public void setStartTime(long time) {
        this.playStartTime = time;
    }

    public boolean isPlaying() {
        return playing;
    }

    private SpeechCallback speechListener = null;
}
