package com.vivo.agent.floatwindow.disappear;

import android.os.Handler;
import android.os.Looper;

import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.util.LogUtils2;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decides when the float window goes away. Windows that handle their own timers (car and flip
 * windows) register as DisappearListener and get every request; the mini float window of
 * FloatWindowManager is removed by the engine itself.
 */
public class MinFloatDisappearEngine {
    private static final String TAG = "MinFloatDisappearEngine";
    /** Without speech, a listening window goes away after this time. */
    private static final int RECOGNIZE_TIMEOUT = 30000;
    private static final int REASON_RECOGNIZE = 2;
    /** A card that sets no disappear time of its own (-1) stays this long, as result cards do. */
    private static final int DEFAULT_CARD_TIME = 6000;
    /** The speech status of FloatStateHolder while TTS plays (17 start, 18 completed). */
    private static final int SPEECH_STATUS_TTS_START = 17;

    private static volatile MinFloatDisappearEngine sInstance;

    private final CopyOnWriteArrayList<DisappearListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable disappearTask = this::onDisappear;

    /** The last timer asked for, re-armed by restartTimer. -1: none. */
    private int lastTimerDelay = -1;
    /** A removal that waits for the end of TTS. -1: none. */
    private int pendingDelayAfterTts = -1;
    private boolean disappearFlag;

    public static MinFloatDisappearEngine getInstance() {
        if (sInstance == null) {
            synchronized (MinFloatDisappearEngine.class) {
                if (sInstance == null) {
                    sInstance = new MinFloatDisappearEngine();
                }
            }
        }
        return sInstance;
    }

    public void addDisappearListener(DisappearListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDisappearListener(DisappearListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the inactivity timer of the window. With afterTts while TTS plays, the timer starts
     * when TTS ends (restartTimer).
     */
    public void startTimer(int delayMillis, int reason, boolean afterTts) {
        LogUtils2.d(TAG, "startTimer " + delayMillis + ", reason " + reason + ", afterTts " + afterTts);
        if (delayMillis < 0) {
            delayMillis = DEFAULT_CARD_TIME;
        }
        for (DisappearListener listener : listeners) {
            listener.onTimerStarted(delayMillis, reason, afterTts);
        }
        lastTimerDelay = delayMillis;
        handler.removeCallbacks(disappearTask);
        if (afterTts && isTtsPlaying()) {
            return;
        }
        handler.postDelayed(disappearTask, Math.max(0, delayMillis));
    }

    /** Same as startTimer. */
    public void scheduleDisappear(int delayMillis, int reason, boolean afterTts) {
        startTimer(delayMillis, reason, afterTts);
    }

    public void startRecognizeTimer() {
        startTimer(RECOGNIZE_TIMEOUT, REASON_RECOGNIZE, false);
    }

    /** Stops the inactivity timer; reason tells who stops it. */
    public void stopTimer(int reason) {
        LogUtils2.d(TAG, "stopTimer " + reason);
        for (DisappearListener listener : listeners) {
            listener.onTimerStopped(reason);
        }
        lastTimerDelay = -1;
        if (!disappearFlag || pendingDelayAfterTts >= 0) {
            handler.removeCallbacks(disappearTask);
        }
    }

    public void stopAllTimer() {
        lastTimerDelay = -1;
        pendingDelayAfterTts = -1;
        handler.removeCallbacks(disappearTask);
    }

    /** Re-arms the last timer and a removal that waited for TTS (called when TTS ends). */
    public void restartTimer() {
        handler.removeCallbacks(disappearTask);
        if (pendingDelayAfterTts >= 0) {
            handler.postDelayed(disappearTask, pendingDelayAfterTts);
            pendingDelayAfterTts = -1;
        } else if (lastTimerDelay >= 0) {
            handler.postDelayed(disappearTask, lastTimerDelay);
        }
    }

    /**
     * Removes the window after delayMillis; with afterTts, after the TTS that plays now.
     */
    public void disappearMinFloatWindow(int delayMillis, boolean afterTts) {
        LogUtils2.d(TAG, "disappearMinFloatWindow " + delayMillis + ", afterTts " + afterTts);
        for (DisappearListener listener : listeners) {
            listener.onDisappearScheduled(delayMillis, afterTts);
        }
        disappearFlag = true;
        handler.removeCallbacks(disappearTask);
        if (afterTts && isTtsPlaying()) {
            pendingDelayAfterTts = Math.max(0, delayMillis);
            return;
        }
        handler.postDelayed(disappearTask, Math.max(0, delayMillis));
    }

    /** Same as disappearMinFloatWindow. */
    public void disappear(int delayMillis, boolean afterTts) {
        disappearMinFloatWindow(delayMillis, afterTts);
    }

    /** TTS has ended: a removal that waited for it runs now. */
    public void disappearAfterTTS() {
        if (pendingDelayAfterTts >= 0) {
            handler.removeCallbacks(disappearTask);
            handler.postDelayed(disappearTask, pendingDelayAfterTts);
            pendingDelayAfterTts = -1;
        }
    }

    /** Same as disappearAfterTTS. */
    public void disappearAfterTTS2() {
        disappearAfterTTS();
    }

    /** Cancels every timer and scheduled removal, of the listeners too. */
    public void cancelAllDisappear() {
        for (DisappearListener listener : listeners) {
            listener.onDisappearCancelled();
        }
        resetDisappearFlag();
    }

    /** Cancels the engine's own timers and scheduled removal. */
    public void resetDisappearFlag() {
        disappearFlag = false;
        stopAllTimer();
    }

    /** True while a removal is scheduled and not yet done. */
    public boolean isDisappearing() {
        return disappearFlag;
    }

    /** The window stays (no timer) while a removal already waits for the end of TTS. */
    public boolean isKeepShowing() {
        return pendingDelayAfterTts >= 0;
    }

    public boolean isInCarMode() {
        return DisplayManager.getInstance().isCarDisplayConnected();
    }

    private boolean isTtsPlaying() {
        return FloatStateHolder.getInstance().getSpeechStatus() == SPEECH_STATUS_TTS_START;
    }

    private void onDisappear() {
        disappearFlag = false;
        lastTimerDelay = -1;
        pendingDelayAfterTts = -1;
        if (FloatWindowManager.getInstance().isMinFloatViewAttached()) {
            LogUtils2.d(TAG, "remove the float window");
            FloatWindowManager.getInstance().removeFloatWindowAndStatus();
        }
    }
}
