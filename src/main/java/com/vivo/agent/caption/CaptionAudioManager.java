/*
 * Thin wrapper over the system AudioManager for watching playback. It lists active playback
 * configurations, adds and removes playback callbacks, and passes raw parameter strings through.
 * It reads each configuration's client uid and player state by reflection on methods looked up by
 * name. The Method objects it finds are cached in fields, so later calls skip the lookup.
 */
package com.vivo.agent.caption;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Handler;

import com.vivo.agent.util.LogUtils2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CaptionAudioManager {
    private final String TAG = "CaptionAudioManager";
    private AudioManager audioManager;
    private Context context = null;

    public final String trackStatePrefix = "TrackState:";

    /**
     * Each reflection handle stays null until its first successful lookup and is then reused for
     * every later call.
     */
    private Method getClientUidMethod = null;
    private Method trackPlayStateMethod = null;
    private Method getPlayerStateMethod = null;

    public CaptionAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public List<AudioPlaybackConfiguration> getActivePlaybackConfigs() {
        return audioManager.getActivePlaybackConfigurations();
    }

    /**
     * Returns -1 when the method cannot be found, accessed or invoked, so callers must treat -1 as
     * unknown rather than as a real uid.
     */
    public int getClientUid(AudioPlaybackConfiguration configuration) {
        int uid = -1;
        try {
            if (getClientUidMethod == null) {
                getClientUidMethod = AudioPlaybackConfiguration.class.getDeclaredMethod("getClientUid");
            }
            uid = (int) getClientUidMethod.invoke(configuration);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtils2.error(TAG, "", e);
        }
        return uid;
    }

    /**
     * Follows the same lookup-and-cache pattern as getClientUid; -1 means the state could not be
     * read.
     */
    public int getPlayerState(AudioPlaybackConfiguration configuration) {
        int state = -1;
        try {
            if (getPlayerStateMethod == null) {
                getPlayerStateMethod = AudioPlaybackConfiguration.class.getDeclaredMethod("getPlayerState");
            }
            state = (int) getPlayerStateMethod.invoke(configuration);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtils2.error(TAG, "", e);
        }
        return state;
    }

    public void registerPlaybackCallback(AudioManager.AudioPlaybackCallback callback, Handler handler) {
        audioManager.registerAudioPlaybackCallback(callback, handler);
    }

    /**
     * A null callback is ignored instead of being passed to AudioManager.
     */
    public void unregisterPlaybackCallback(AudioManager.AudioPlaybackCallback callback) {
        if (callback != null) {
            audioManager.unregisterAudioPlaybackCallback(callback);
        }
    }

    /**
     * Forwards the parameter string unchanged; nothing happens if the audio service could not be
     * obtained in the constructor.
     */
    public void setAudioParameters(String parameter) {
        if (audioManager != null) {
            audioManager.setParameters(parameter);
        }
    }
}
