/*
 * Handles the talkback route: it takes accessibility-speech focus through an AudioFocusRequest and
 * can mute the accessibility stream. It reports real focus losses back to AudioFocusManager. Two
 * atomic flags each make the listener swallow one loss. talkbackStarted is set by
 * markTalkbackStart, and restoring is set when abandonTalkback puts the volume back. Only a loss
 * with neither flag set releases the manager's focus. requestTalkback and abandonTalkback must
 * pair up, because hasRequested and volumeMuted record what the release has to undo.
 */
package com.vivo.agent.service.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.view.accessibility.AccessibilityManager;

import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.util.LogUtils2;

import java.util.concurrent.atomic.AtomicBoolean;

public class TalkbackController {
    private final String tag = "TalkbackController";
    private final Context context;
    private final AudioManager audioManager;
    /**
     * One-shot, set by markTalkbackStart and cleared by the next focus loss; requestTalkback reads
     * it but does not clear it.
     */
    private final AtomicBoolean talkbackStarted;
    /**
     * Kept so abandonTalkback releases the same request object.
     */
    private AudioFocusRequest focusRequest;

    /**
     * Accessibility volume saved before muting, restored by abandonTalkback.
     */
    private int savedStreamVolume;
    /**
     * True when the last request did not return FAILED.
     */
    private boolean hasRequested = false;
    private boolean volumeMuted = false;
    /**
     * Set after the volume is restored, so the next loss is swallowed once.
     */
    private final AtomicBoolean restoring;
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtils2.i(tag, "Talkback" + " "
                    + " focusChange::" + AudioFocusManager.focusChangeToString(focusChange) +";;"
                    + "   startFore=" + talkbackStarted.get());

            // Loss codes are negative, e.g. AUDIOFOCUS_LOSS is -1.
            if (focusChange < 0) {
                if (talkbackStarted.get()) {
                    //已标记 talkback 启动，忽略本次焦点丢失
                    talkbackStarted.set(false);
                } else {
                    if (restoring.get()) {
                        //处于focus 重获restore状态
                        restoring.set(false);
                    } else {
                        // A genuine loss: releases the manager's focus and reports recognize type
                        // 8.
                        controller.abandonFocus();
                        SmartVoiceManager.getInstance().isSpeaking();
                        SmartVoiceManager.getInstance().onRecognizeType(8);
                    }
                }
            }
        }
    };

    private final AudioFocusManager controller;

    public TalkbackController(Context context, AudioFocusManager controller) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.talkbackStarted = new AtomicBoolean(false);
        this.restoring = new AtomicBoolean(false);
        this.controller = controller;
    }

    boolean isTouchExplorationOn() {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // AudioFocusManager uses this to choose the talkback route.
        return am.isTouchExplorationEnabled();
    }

    void requestTalkback() {
        AudioManager audioManager2 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final AudioAttributes playbackAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
        // Transient exclusive focus, no delayed gain, pause rather than duck.
        focusRequest =
            new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                .setAcceptsDelayedFocusGain(false)
                .setAudioAttributes(playbackAttributes)
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener(focusListener)
                .build();
        // Cleared first so a loss after a fresh request is not swallowed by a stale restore.
        restoring.set(false);
        final int res = audioManager2.requestAudioFocus(focusRequest);

        // Any result other than FAILED counts as held.
        hasRequested = res != AudioManager.AUDIOFOCUS_REQUEST_FAILED;

        // Mutes only when markTalkbackStart came first, e.g. saved 7, set to 0, restored to 7 on
        // abandon.
        if (talkbackStarted.get()) {
            savedStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY);
            audioManager.setStreamVolume(AudioManager.STREAM_ACCESSIBILITY, 0, 0);
            volumeMuted = true;
        }

        LogUtils2.i(tag, "requestTalkback" + " " + " >>>>>>>>>>>>>>>>>>>>    hasRequestTalkback=" + hasRequested + ", result=" + res +"; " + volumeMuted);
    }

    void abandonTalkback() {
        LogUtils2.d(tag, "abandon Talkback" + " " + " <<<<<<<<<<<<<   " + hasRequested + "; " + volumeMuted);
        // Releases focus only if the last request succeeded.
        if (hasRequested) {
            final AudioManager audioManagerC = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManagerC.abandonAudioFocusRequest(focusRequest);
            hasRequested = false;
        }
        // Restores the saved level and arms restoring to absorb the loss that may follow.
        if (volumeMuted) {
            audioManager.setStreamVolume(AudioManager.STREAM_ACCESSIBILITY, savedStreamVolume, 0);
            volumeMuted = false;
            restoring.set(true);
        }
    }

    public void markTalkbackStart() {
        talkbackStarted.set(true);
    }
}
