/*
 * Process-wide singleton that plays an alert sound under transient audio focus, or vibrates when
 * the target stream's volume is zero. startRing plays a bundled raw sound, and startSpokesmanRing
 * plays a given file on a given stream while reporting progress through a SpeechCallback. Both set
 * isRinging. Every ending path, whether completion, error, focus loss or a failed start, goes
 * through stopRing, which drops focus, cancels vibration and releases the MediaPlayer. The start
 * and stop methods all lock on the class object, so they never overlap across threads.
 */
package com.vivo.agent.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.agent.speech.SpeechManager;

import java.io.File;

/**
 *<p>类名:SpeechPlaybackManager.java</p>
 *
 */
public class SpeechPlaybackManager {
    private final String TAG = "TimeSceneRingUtils";
    private boolean isRinging;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    // 震动模式参数
    private static final long[] VIBRATE_PATTERN = new long[] {500, 500};
    private Context context;

    private AudioManager audioManager;
    /**
     * Any focus change other than a full gain, including a transient loss or ducking, stops the
     * ring at once.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtils2.e(TAG, "audio focus change = " + focusChange);
            if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                stopRing();
            }
        }
    };

    /**
     * The field is volatile for the double-checked creation below, so a thread that sees a
     * non-null instance also sees it fully built.
     */
    private static volatile SpeechPlaybackManager instance = null;

    public static SpeechPlaybackManager getInstance() {
        if (instance == null) {
            synchronized (SpeechPlaybackManager.class) {
                if (instance == null) {
                    instance = new SpeechPlaybackManager();
                }
            }
        }
        return instance;
    }

    private SpeechPlaybackManager() {
        context = AgentApplication.getContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * 启动闹钟
     */
    public void startRing(boolean islooping) {
        synchronized (SpeechPlaybackManager.class) {
            LogUtils2.v(TAG, "startRing " + isRinging);
            // A non-zero zen_mode means some Do Not Disturb mode is on. A missing setting reads as
            // 0, meaning off.
            boolean blnDisturb = Settings.Global.getInt(context.getContentResolver(),
                    "zen_mode", 0) != 0;
            // 系统勿扰模式下面 如果闹铃已经启动 则不再启动
            if ((!isRinging) && (!blnDisturb)) {
                // The flag is set before playback starts, so a second startRing during a ring does
                // nothing. Each failure path below clears the flag again through stopRing.
                isRinging = true;
                SmartVoiceManager.getInstance().isSpeaking();
                SmartVoiceManager.getInstance().onRecognizeType(1);
                // The ring stream volume decides between sound and vibration. For example, at
                // volume 0 with looping on, vibration repeats from index 0 until stopRing.
                int streamVolume = getRingStreamVolume();
                // 系统音量为0的情况下 震动
                if (streamVolume == 0) {
                    startVibrate(islooping ? 0 : -1);
                } else {
                    // 获取audio Focus 后 再进行闹铃的播放
                    if (requestAudioFocus()) {
                        try {
                            // MediaPlayer.create returns null if the sound cannot be opened. The
                            // next call then throws, and the catch below resets the state through
                            // stopRing.
                            mediaPlayer = MediaPlayer.create(context, R.raw.dust);
                            mediaPlayer.setLooping(islooping);
                            mediaPlayer
                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        public void onCompletion(MediaPlayer mp) {
                                            // With looping on, completion never fires, so only
                                            // stopRing or a loss of focus ends the sound.
                                            stopRing();
                                        }
                                    });
                            mediaPlayer.start();
                        } catch (Exception e) {
                            LogUtils2.e(TAG, "", e);
                            stopRing();
                        }
                    } else {
                        stopRing();
                    }
                }

            }
        }
    }

    public void startSpokesmanRing(File media, boolean isLooping, int streamType, SpeechCallback cb) {
        // onStart fires before the lock and before the Do Not Disturb check, so every call gets
        // onStart, even when nothing ends up playing.
        if (cb != null) {
            cb.onStart();
        }
        synchronized (SpeechPlaybackManager.class) {
            LogUtils2.v(TAG, "startSpokesmanRing meida: " + media + " mIsRing " + isRinging
                    + ",islooping " + isLooping);

            boolean blnDisturb = Settings.Global.getInt(context.getContentResolver(),
                    "zen_mode", 0) != 0;
            // 系统勿扰模式下不播放
            if (blnDisturb) {
                if (cb != null) {
                    cb.onCompleted(-1);
                }
                return;
            }
            // 如果信号闹铃已经启动 则先停止上个
            if (isRinging) {
                stopRing();
            }

            isRinging = true;
            SmartVoiceManager.getInstance().isSpeaking();
            boolean isOnDuplex = SpeechManager.getInstance().isDuplexEnabled();
            boolean isOnContinuous = SpeechManager.getInstance().isContinuousDialogueEnabled();

            // The recognize-type call is skipped while duplex or continuous dialogue is enabled.
            // The speaking check above runs in every case.
            if (!isOnDuplex && !isOnContinuous) {
                SmartVoiceManager.getInstance().onRecognizeType(1);
            }
            int volume = getVolume(streamType);

            // 系统音量为0的情况下 震动
            if (volume == 0) {
                startVibrate(isLooping ? 0 : -1);
                if (cb != null) {
                    cb.onCompleted(-1);
                }
            } else {
                // 获取audio Focus 后 再进行闹铃的播放
                if(requestAudioFocus()) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(streamType);
                        // A null media file throws here. The catch then stops the ring and reports
                        // -1.
                        mediaPlayer.setDataSource(media.getPath());
                        mediaPlayer.setLooping(isLooping);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                stopRing();
                                if (cb != null) {
                                    cb.onCompleted(0);
                                }
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                stopRing();
                                if (cb != null) {
                                    cb.onCompleted(-1);
                                }
                                // Returning true keeps MediaPlayer from calling the completion
                                // listener, so only this -1 is reported.
                                return true;
                            }
                        });
                        // prepare() runs synchronously while the class lock is held, so other
                        // start and stop calls wait until it returns.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        if (cb != null) {
                            // onSpeakBegin fires only after start() succeeds. A normal end then
                            // reports 0 through the completion listener, and an error reports -1.
                            cb.onSpeakBegin();
                        }
                    } catch (Exception e) {
                        LogUtils2.e(TAG, "", e);
                        stopRing();
                        if (cb != null) {
                            cb.onCompleted(-1);
                        }
                    }
                } else {
                    // On refused focus the callback fires before stopRing, which is the reverse of
                    // the order used in the other failure paths.
                    if (cb != null) {
                        cb.onCompleted(-1);
                    }
                    stopRing();
                }
            }

        }
    }

    /**
     * 停止闹钟 释放MP/停止震动
     */
    public void stopRing() {
        synchronized (SpeechPlaybackManager.class) {
            LogUtils2.v(TAG, "stopRing" + isRinging);
            // Focus is abandoned even when nothing is ringing, so focus from a refused or finished
            // request is released on every call.
            audioManager.abandonAudioFocus(audioFocusListener);
            if (!isRinging) {
                return;
            }
            isRinging = false;
            stopVibrate();
            if (mediaPlayer != null) {
                LogUtils2.v(TAG, "mediaplay stop");
                try {
                    // stop() can throw depending on the player's state. The exception is only
                    // logged, so release() and clearing the field still run.
                    mediaPlayer.stop();
                } catch (Exception e) {
                    LogUtils2.e(TAG, "", e);
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public boolean isRinging() {
        return isRinging;
    }

    private int getRingStreamVolume() {
        return getVolume(AudioManager.STREAM_RING);
    }

    private int getVolume(int streamType) {
        // 系统音量
        int streamVolume = 0;
        // Gets the AudioManager again instead of using the field. A null manager gives 0, which
        // the callers treat as silent and answer with vibration.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            streamVolume = am.getStreamVolume(streamType);
        }
        LogUtils2.v(TAG, "the volume is " + streamVolume);
        return streamVolume;
    }

    /**
     * 启动震动
     * @param i: 重复的起始下标，设为-1代表只震一次， 0 代表循环震动
     */
    private void startVibrate(int repeat) {

        // The Vibrator is stored in a field so stopVibrate cancels the same instance. The field
        // stays null until the first vibration.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        LogUtils2.v(TAG, "startVibrate " + vibrator);
        if (vibrator != null) {
            LogUtils2.v(TAG, "start vibrate");
            vibrator.vibrate(VIBRATE_PATTERN, repeat);
        }
    }

    /**停止震动*/
    private void stopVibrate() {
        LogUtils2.v(TAG, "stopVibrate");
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private boolean requestAudioFocus() {
        // Transient focus is requested for STREAM_MUSIC, whatever stream plays. AUDIOFOCUS_GAIN
        // has the same value as AUDIOFOCUS_REQUEST_GRANTED, so only a granted request returns
        // true, and a failed or delayed result counts as refused.
        int ret = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        return ret == AudioManager.AUDIOFOCUS_GAIN;
    }

    /**
     * Plays the bundled sound once without looping, so it ends by itself through the completion
     * listener.
     */
    public void startRingOnce() {
        startRing(false);
    }
}
