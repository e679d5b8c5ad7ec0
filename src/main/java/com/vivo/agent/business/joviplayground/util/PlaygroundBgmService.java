/*
 * Plays a looping background track from a raw resource, driven by intents whose "action" extra is
 * "play", "stop" or "destroy". playRequested records whether play was last asked for, and the
 * focus listener uses it: on regaining focus playback resumes only if it was requested, and any
 * other focus change pauses it. onDestroy stops and releases the player and then gives up focus.
 */
package com.vivo.agent.business.joviplayground.util;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.vivo.agent.R;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.util.LogUtils2;

public class PlaygroundBgmService extends Service {
    private MediaPlayer mediaPlayer;
    private boolean playRequested;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.debug("PlaygroundBgmService","create");
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.playground_bgm);
            mediaPlayer.setLooping(true);
        }

        // Any focus change other than a full gain, including a transient loss or one that allows
        // ducking, pauses the music rather than lowering its volume.
        focusListener = focusChange -> {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN && playRequested) {
                startPlayback();
            } else {
                pausePlayback();
            }
        };
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested when the service is created and again on each "play", and is given up in onDestroy.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Both session times are set to -1 each time the service is created.
        AgentSessionInfo.setWakeTime(-1);
        AgentSessionInfo.setEndTime(-1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getStringExtra("action");
            LogUtils2.debug("PlaygroundBgmService",action);
            if (action != null) {
                switch (action) {
                    case "play":
                        if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            startPlayback();
                        }
                        // Set even when focus was refused, so a later AUDIOFOCUS_GAIN callback
                        // starts the music at that point.
                        playRequested = true;
                        break;
                    case "stop":
                        pausePlayback();
                        playRequested = false;
                        break;
                    case "destroy":
                        // stopSelf leads to onDestroy, which stops and releases the player.
                        stopSelf();
                        break;
                }
            }
        }
        // With START_NOT_STICKY, a service whose process is killed is not recreated until another
        // intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
                LogUtils2.debug("PlaygroundBgmService","destroy release");
            }
        } catch (Exception e) {
            LogUtils2.error("PlaygroundBgmService","error is:"+e.getMessage());
        }
        audioManager.abandonAudioFocus(focusListener);
        LogUtils2.debug("PlaygroundBgmService","destroy");
    }

    public void pausePlayback() {
        try {
            // pause is called only while playing; errors such as using a released player are
            // logged, not thrown.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            LogUtils2.error("PlaygroundBgmService","error is:"+e.getMessage());
        }
    }

    public void startPlayback() {
        try {
            mediaPlayer.start();
        } catch (Exception e) {
            LogUtils2.error("PlaygroundBgmService","error is:"+e.getMessage());
        }
    }
}
