package com.vivo.agent.globalquery;

import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.util.LogUtils2;

/**
 * Keeps whether a recognition waits for the spoken answer to end: AgentService sets it when it
 * schedules the listening that follows a TTS answer, and the float views read it when the TTS
 * ends so that they stay up for that listening. The display dispatcher shows the query when all
 * spoken content is done, which ends the wait.
 */
public class GlobalQueryManager {
    private static final String TAG = "GlobalQueryManager";
    private static volatile GlobalQueryManager sInstance;

    private volatile boolean mTtsPlaying;

    private GlobalQueryManager() {
    }

    public static GlobalQueryManager getInstance() {
        if (sInstance == null) {
            synchronized (GlobalQueryManager.class) {
                if (sInstance == null) {
                    sInstance = new GlobalQueryManager();
                }
            }
        }
        return sInstance;
    }

    public void setTtsPlaying(boolean playing) {
        mTtsPlaying = playing;
    }

    /** True while a recognition is scheduled to start after the current TTS. */
    public boolean isWaitRecording() {
        return mTtsPlaying;
    }

    /** True while recording, or while a recording waits for the TTS to end. */
    public boolean isRecordingActive() {
        return mTtsPlaying || SmartVoiceManager.getInstance().isRecording();
    }

    /** All display content has been spoken: the wait for it ends. */
    public void showGlobalQuery() {
        LogUtils2.d(TAG, "showGlobalQuery wait " + mTtsPlaying);
        mTtsPlaying = false;
    }
}
