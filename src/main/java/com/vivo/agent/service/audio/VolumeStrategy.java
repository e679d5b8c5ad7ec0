/*
 * Raises one stream to a threshold while an AudioCondition holds, then puts it back on release.
 * AudioFocusManager calls reset and applyStrategy together, forwards volume change events to
 * onVolumeChanged, and calls restoreVolume when focus is released. onVolumeChanged watches for the
 * user moving the level. A move away from threshold sets userHandled, which blocks the restore. A
 * non-threshold level while the condition holds disables the strategy for good. volumeChangedSelf
 * makes the event caused by restoreVolume's own change get ignored once.
 */
package com.vivo.agent.service.audio;

import android.media.AudioManager;

import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class VolumeStrategy {
    private final String tag = "VolStrategy";
    private AudioManager audioManager;
    private int streamType;
    /**
     * Baseline read by reset before a raise; restoreVolume returns to it.
     */
    private int currentVolume;
    /**
     * Default replaced by the constructor argument.
     */
    private int threshold = 16;
    private Map params;
    private AudioCondition condition;
    /**
     * True once the level moved off threshold after a raise; this blocks restore.
     */
    private boolean userHandled = false;
    /**
     * Only ever set to false in this class, so once disabled no later applyStrategy raises the
     * volume.
     */
    private boolean enabled = true;
    /**
     * One-shot skip of the next volume event after restoreVolume changed the stream itself.
     */
    private boolean volumeChangedSelf = false;
    /**
     * Last seen level of this stream, used to spot a move off threshold.
     */
    private int lastVolume;

    public VolumeStrategy(AudioManager audioManager, int streamType, int threshold) {
        this.audioManager = audioManager;
        this.streamType = streamType;
        this.threshold = threshold;
        reset();
    }

    public int getStreamType() {
        return streamType;
    }

    /**
     * Called before each apply so the baseline is the level just before a possible raise.
     */
    public void reset(){
        userHandled = false;
        refreshCurrentVolume();
    }

    private void refreshCurrentVolume(){
        currentVolume = audioManager.getStreamVolume(streamType);
        LogUtils2.d(tag, "updateVol " + currentVolume);
    }

    public void onVolumeChanged(int streamType){
        int nowVolume = audioManager.getStreamVolume(streamType);
        LogUtils2.d(tag, "type " + streamType + ", temp " + lastVolume + ", vol " + nowVolume + ", volChangedSelf " + volumeChangedSelf);
        if (streamType == this.streamType && !volumeChangedSelf){
            if (condition != null && params != null){
                // A raise leaves the level at threshold and passes; e.g. threshold 10 and a user
                // level of 12 in car mode disables the strategy.
                if (condition.condition(params) && nowVolume != threshold){
                    enabled = false;
                }
            }
            // Example: threshold 10, last 10, now 8 sets userHandled.
            if (lastVolume == threshold && nowVolume != threshold){
                userHandled = true;
            }
            lastVolume = nowVolume;
        }
        // Cleared on every call, including events for other streams.
        volumeChangedSelf = false;
    }

    public void applyStrategy(AudioCondition condition, Map params){
        LogUtils2.d(tag, "param: " + params + ", currVol: " + currentVolume + ", threshold: " + threshold + ", enabled: " + enabled);
        // Stored so later onVolumeChanged calls evaluate the same condition.
        this.params = params;
        this.condition = condition;
        if (enabled && condition != null && params != null) {
            if (condition.condition(params)) {
                // Example: baseline 6, threshold 10 sets the stream to 10; a baseline of 12 leaves
                // it alone.
                if (currentVolume < threshold) {
                    userHandled = false;
                    audioManager.setStreamVolume(streamType, threshold, 0);
                    // Recording threshold here lets the next move away mark userHandled.
                    lastVolume = threshold;
                }
            } else {
                LogUtils2.w(tag,"condition is false");
            }

        } else {
            LogUtils2.w(tag,"IVolStrategyCondition or param is null or disabled");
        }
    }

    public void restoreVolume(){
        int nowVolume = audioManager.getStreamVolume(streamType);
        LogUtils2.d(tag, "restore curr " + currentVolume + ", vol " + nowVolume + ", userHandle " + userHandled);
        // Restores only if the saved volume was below threshold, the user did not touch the volume
        // and it still equals threshold.
        // Example: saved 6, now 10, threshold 10 restores to 6.
        if(!userHandled && nowVolume == threshold && currentVolume < threshold){
            audioManager.setStreamVolume(streamType, currentVolume, 0);
            volumeChangedSelf = true;
        }
    }
}
