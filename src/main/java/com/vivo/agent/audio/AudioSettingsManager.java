/*
 * Plays short tones and spoken feedback clips for voice wakeup and recognition through one shared
 * instance. Start and stop tones (keys 1, 3 and 4) are loaded into a SoundPool and played on an IO
 * thread. Feedback clip types 5–12 and 20–37 go to VoiceFeedbackPlayer by raw resource id instead.
 * The load methods fill soundIds and the rotation array feedbackTypes, which playWithCallback
 * reads through toFeedbackType to swap a type 4 request for a clip. A tone whose sample is not
 * ready waits either in pendingToneType for onLoadComplete or in delayedPlayRunnable on the main
 * looper, and stop2 clears both.
 */
package com.vivo.agent.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.vivo.agent.R;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.DeviceUtils2;
import com.vivo.agent.base.util.SettingsUtils;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AudioSettingsManager
        implements SoundPool.OnLoadCompleteListener {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile AudioSettingsManager instance = null;

    private Context context;
    private String speaker;
    private AudioManager audioManager;
    private SoundPool soundPool;
    private int maxVolume;
    private int streamId;
    private int toneType;
    /**
     * Maps a tone type to a SoundPool sample id for keys 1, 3 and 4, but to a raw resource id for
     * feedback types; a missing key reads as -1 in hasSound.
     */
    private SparseIntArray soundIds;
    private float volume;
    /**
     * Together with the three fields below, this is the rotation state of toFeedbackType; every
     * load method resets the limit, the count and the index.
     */
    private volatile int feedbackRepeatLimit = 2;
    private volatile int feedbackRepeatCount = 0;
    private volatile int[] feedbackTypes;
    private volatile int feedbackIndex = 0;

    /**
     * True only when wakeup feedback is on and the device supports enhanced wakeup; it gates the
     * swap of type 4 for a clip.
     */
    private boolean feedbackAllowed = false;
    private boolean configLoaded;
    /**
     * One-shot flag: playWithCallback clears it on every call that gets past the skip and silent
     * checks, whether or not a swap happened.
     */
    private boolean needsFeedback = false;
    /**
     * Cleared by stop2 to block playDelayed; set again only when the IO play path handles a type
     * of 13 or more.
     */
    private boolean toneEnabled = true;
    /**
     * Inclusive bounds of the SoundPool path checked by isValidType; feedback clip types branch
     * off before that check.
     */
    private static int minToneType = 0;
    private static int maxToneType = 18;

    private Handler mainHandler;

    private MediaPlayer guidePlayer;
    private MediaPlayer promptPlayer;

    private SparseIntArray loadedSoundIds;

    /**
     * -1 means nothing waits; otherwise it is the type whose SoundPool sample was not ready, and
     * onLoadComplete plays it when that sample finishes loading.
     */
    private int pendingToneType = -1;
    private String pendingSpeaker = "";

    private final String emptyTag = "empty";
    private final String deleteSoundPathKey = "vivo_delete_sound_path";

    private ContentObserver contentObserver;

    /**
     * Keeps the context from the first getInstance call for every later use, and builds a
     * SoundPool of at most 4 streams on the TTS stream type.
     */
    private AudioSettingsManager(Context context) {
        this.context = context;
        speaker = SmartVoiceManager.getInstance().getSessionId();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        soundPool =
                new SoundPool.Builder()
                        .setMaxStreams(4)
                        .setAudioAttributes(
                                new AudioAttributes.Builder()
                                        .setLegacyStreamType(AudioConfigUtil.getTtsStreamType(context))
                                        .build())
                        .build();
        soundPool.setOnLoadCompleteListener(this);
        soundIds = new SparseIntArray();

        mainHandler = new Handler(Looper.getMainLooper());
        guidePlayer = new MediaPlayer();
        promptPlayer = new MediaPlayer();

        loadedSoundIds = new SparseIntArray();

        // Reads the device switch and the feedback setting once here; the same lazy checks recur
        // in the public methods in case they run first.
        if (!settingsLoaded) {
            soundSwitchOn = DeviceUtils2.isWakeupEnhanceSupported();
            settingsLoaded = true;
        }
        if (!configLoaded) {
            feedbackAllowed = (ExecutorStatus.getInstance().isVoiceWakeupFeedback(this.context) && soundSwitchOn);
            configLoaded = true;
        }
    }

    /**
     * Double-checked locking: only the first caller that finds no instance builds it, under the
     * class lock.
     */
    public static AudioSettingsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioSettingsManager.class) {
                if (instance == null) {
                    instance = new AudioSettingsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Vibrate counts as silent too; with no AudioManager this reports false.
     */
    public boolean isSilentMode() {
        if (audioManager != null) {
            return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                    || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
        }
        return false;
    }

    /**
     * SoundPool calls this after each load finishes, with the sample id that load returned.
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        LogUtils2.v("TonePlayer", "the onLoadComplete:" + sampleId + ", status:" + status);
        // Type 19 plays whatever sample just loaded at full volume and leaves any pending wait
        // untouched.
        if (toneType == 19) {
            soundPool.play(sampleId, 1, 1, 1, 0, 1);
            return;
        }
        // Example: a type 3 request made before its sample loaded sets pendingToneType to 3; when
        // the load whose sampleId equals soundIds.get(3) completes, it plays at the stored volume
        // and the wait ends, while loads of other samples leave it waiting.
        if (pendingToneType != -1) {
            Integer sid = null;
            if (hasSound(soundIds, pendingToneType)) {
                sid = soundIds.get(pendingToneType);
            }
            if (sid == null) {
                sid = -1;
            }
            LogUtils2.d(
                    "TonePlayer", "onLoadComplete waitLoadIndex " + pendingToneType + ", sid " + sid);
            if (sampleId == sid) {
                soundPool.play(sampleId, volume, volume, 1, 0, 1);
                pendingToneType = -1;
            }
        }
    }

    /**
     * Inclusive range check, so 0 and 18 both pass.
     */
    private boolean isValidType(int type) {
        return type >= minToneType && type <= maxToneType;
    }

    /**
     * When set, the next playWithCallback call plays nothing and returns 0; the flag is also
     * cleared when a feedback clip ends or the feedback mode is set.
     */
    public void setSkipNext(boolean skipNext) {
        this.skipNext = skipNext;
    }

    /**
     * Marks the next play as eligible to swap a type 4 tone for a feedback clip.
     */
    public void setNeedsFeedback(boolean needsFeedback) {
        this.needsFeedback = needsFeedback;
    }

    /**
     * Same as playWithCallback with no callback; a callback would only fire for feedback clips
     * anyway.
     */
    public long play(int type) {
        return playWithCallback(type, null);
    }

    /** True while a voice feedback clip plays (between its begin and end). */
    public boolean isPlaying() {
        return feedbackPlaying;
    }

    /** True while a tone still waits to be played: delayed, or waiting for its sample to load. */
    public boolean hasSound() {
        return pendingToneType != -1 || mainHandler.hasCallbacks(delayedPlayRunnable);
    }

    /** While silent, requested tones are not played. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Cached device support check; settingsLoaded tells whether it has been read yet.
     */
    private boolean soundSwitchOn = false;
    private boolean settingsLoaded = false;

    /**
     * Returns 1 when a type 4 request was replaced by a feedback clip, otherwise 0, including when
     * the call is skipped or silenced. Feedback clips start at once through play(...); every other
     * type is scheduled on the IO executor, possibly after a delay.
     */
    public long playWithCallback(int type, Runnable callback) {
        LogUtils2.d("TonePlayer", "playTone async handle event. needFeedback " + needsFeedback + ", skip " + skipNext);
        if (skipNext) {
            setSkipNext(false);
            return 0;
        }
        if (silent) {
            return 0;
        }

        long ret = 0;
        int targetType = type;
        // Clearing the wait first means a new request replaces any tone still waiting for its
        // sample.
        pendingToneType = -1;
        if (!settingsLoaded) {
            soundSwitchOn = DeviceUtils2.isWakeupEnhanceSupported();
            settingsLoaded = true;
        }
        if (soundSwitchOn) {
            if (!configLoaded) {
                feedbackAllowed = (ExecutorStatus.getInstance().isVoiceWakeupFeedback(context) && soundSwitchOn);
                configLoaded = true;
            }
            // Only type 4 is swapped; e.g. with feedbackTypes {20, 21, 22} just set by
            // loadFeedbackSounds, the first call plays clip 20 and returns 1.
            if (feedbackAllowed && needsFeedback) {
                if (type == 4) {
                    targetType = toFeedbackType(type);
                    ret = 1;
                }
            }
        }
        this.toneType = targetType;
        this.needsFeedback = false;
        volume = 0.6f;
        LogUtils2.d("TonePlayer", "rate " + volume);
        // Feedback clip ranges skip the ringer check, the Bluetooth delay and the SoundPool
        // lookup.
        if (toneType >= 5 && toneType <= 12
                ||
                toneType >= 20 && toneType <= 37) {
            play(type, toneType, ret, callback);
            return ret;
        }
        // Type 3 is muted to volume 0 in silent or vibrate mode but still goes through the play
        // path.
        if (toneType == 3) {
            if (isSilentMode()) {
                volume = 0.0f;
            }
        }
        long delay = 0;
        // Waits 350 ms when BluetoothTwsManager asks for a tone delay; the stop tone, type 1,
        // never waits.
        if (BluetoothTwsManager.getInstance().needsToneDelay() && toneType != 1) {
            delay = 350;
        }
        final long curRet = ret;
        // The task reads the toneType and volume fields when it runs, not when it was scheduled,
        // so a later call that runs first decides what this task plays.
        SchedulerProvider.executeIoDelayed(new Runnable() {
            @Override
            public void run() {
                // Holds the class lock that the load methods and stop2 also take, so soundIds does
                // not change during the lookup.
                synchronized (AudioSettingsManager.class) {
                    final SparseIntArray currentSounds = soundIds;
                    final SoundPool currentPool = soundPool;
                    if (isValidType(toneType)) {
                        // Cancels any retry queued by playDelayed, since this play supersedes it.
                        mainHandler.removeCallbacks(delayedPlayRunnable);
                        Integer currentSound = null;
                        if (hasSound(currentSounds, toneType)) {
                            currentSound = currentSounds.get(toneType);
                        }
                        LogUtils2.d("TonePlayer", "sounds { " + currentSound + " }");
                        if (toneType >= 13) {
                            toneEnabled = true;
                        }
                        if (currentSound != null) {
                            // SoundPool.play returns 0 when the sample is not ready or cannot
                            // play, which feeds the retry below.
                            streamId = currentPool.play(currentSound, volume, volume, 1, 0, 1.0f);
                        } else {
                            streamId = 0;
                        }
                        if (streamId == 0) {
                            LogUtils2.w("TonePlayer", "type " + toneType + ", soundId " + currentSound + " is not loaded! need wait!");
                            // Types 13 and up retry through the main-looper runnable after 500 ms;
                            // lower types wait for onLoadComplete instead.
                            if (toneType >= 13) {
                                playDelayed(type, 500);
                                LogUtils2.d("TonePlayer", "playTone failed, replay after 500ms.");
                            } else {
                                pendingToneType = toneType;
                            }
                        }
                        LogUtils2.d("TonePlayer", "playTone streamId=" + streamId);
                        LogUtils2.i("TonePlayer", "type: " + toneType + ", vr " + volume);
                    } else {
                        LogUtils2.w("TonePlayer", "Type is invalid! type = " + type);
                        // -1 marks the request as dropped.
                        toneType = -1;
                    }
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
        LogUtils2.d("TonePlayer", "playTone end. time" + curRet + ", type " + type);
        return ret;
    }

    /**
     * Looks up the clip for the field toneType, where feedback keys hold raw resource ids, and
     * plays it through VoiceFeedbackPlayer. With no stored clip it falls back to the current
     * speaker's default clip and loads that speaker's feedback set for later calls.
     */
    private void play(int type, int trueType, final long ret, final Runnable finishCallback) {
        Integer currentSound = null;
        if (hasSound(soundIds, toneType)) {
            currentSound = soundIds.get(toneType);
        }
        // Default clip per speaker string; a speaker not listed keeps this first value.
        int defSound = R.raw.yiwen_ei;
        if ("yunye".equals(speaker)) {
            defSound = R.raw.yunye_zaine;
        } else if ("yige".equals(speaker)) {
            defSound = R.raw.yige_zai_ne;
        } else if ("yige_child".equals(speaker)) {
            defSound = R.raw.child_zai_ne;
        } else if ("wanqing".equals(speaker)) {
            defSound = R.raw.wanqing_zaine;
        } else if ("xiaofu".equals(speaker)) {
            defSound = R.raw.xiaofu_zaine;
        } else if ("xiaoming".equals(speaker)) {
            defSound = R.raw.xiaoming_zaine;
        } else if ("yiyi".equals(speaker)) {
            defSound = R.raw.yiyi_zaine;
        }
        if (currentSound == null) {
            currentSound = defSound;
            loadFeedbackSounds(speaker);
        }
        // Raises the volume from 0.6 to 0.8; the field keeps 0.8 until the next playWithCallback
        // resets it.
        if (BluetoothTwsManager.getInstance().needsLouderTone()) {
            volume = 0.8f;
        }
        VoiceFeedbackPlayer.getInstance(context).play(currentSound, new VoiceFeedbackPlayer.PlayParams.Builder()
                .setStreamType(AudioConfigUtil.getTtsStreamType(context))
                .setVolume(volume)
                .build(), new VoiceFeedbackPlayer.PlayListener() {
            @Override
            public void onBegin() {
                LogUtils2.d("TonePlayer", "onBegin");
                feedbackPlaying = true;
            }

            @Override
            public void onEnd() {
                LogUtils2.d("TonePlayer", "onend");
                // Clearing feedbackPlaying and skipNext here lets the next request play; the
                // caller's callback runs only after the clip ends.
                feedbackPlaying = false;
                if (finishCallback != null) {
                    finishCallback.run();
                }
                setSkipNext(false);
            }
        });
    }

    /**
     * Does nothing after stop2 until toneEnabled is set again. A positive delay replaces any play
     * still queued, so only the last type requested plays; e.g. two calls of 500 ms each, 100 ms
     * apart, play once, 600 ms after the first.
     */
    public void playDelayed(int type, long delayedTime) {
        LogUtils2.d("TonePlayer", "type=" + type + ", delay = " + delayedTime);
        if (!toneEnabled) return;
        if (delayedTime <= 0) {
            play(type);
        } else {
            toneType = type;
            mainHandler.removeCallbacks(delayedPlayRunnable);
            mainHandler.postDelayed(delayedPlayRunnable, delayedTime);
        }
    }

    /**
     * Runs on the main looper and re-enters play(int) with the stored toneType, so the skip and
     * silent checks apply again.
     */
    private Runnable delayedPlayRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                if (soundPool != null) {
                    play(toneType);
                }
            }
        }
    };

    /**
     * Feedback stays off on devices without the switch, whatever the mode passed; turning it on
     * also clears needsFeedback and loads the current speaker's clips.
     */
    public void setFeedbackMode(boolean feedbackMode) {
        if (!settingsLoaded) {
            soundSwitchOn = DeviceUtils2.isWakeupEnhanceSupported();
            settingsLoaded = true;
        }
        feedbackAllowed = (feedbackMode && soundSwitchOn);
        setSkipNext(false);
        if (feedbackMode) {
            setNeedsFeedback(false);
            loadFeedbackSounds(speaker);
        }
    }

    public boolean isFeedbackAllowed() {
        return feedbackAllowed;
    }

    /**
     * Example with feedbackTypes {20, 21, 22} and a fresh rotation: calls return 20, 20, 21, 22,
     * 22, 20, 21, 21, 22, then the cycle repeats, since the limit flips between 2 and 1 each time
     * the index moves.
     */
    private int toFeedbackType(int oriType) {
        int trgType = 20;
        LogUtils2.d("TonePlayer", "toFeedbackType # oriType " + oriType + ", rpt " + feedbackRepeatLimit + ", rpc " + feedbackRepeatCount);
        if (feedbackTypes != null) {
            trgType = feedbackTypes[feedbackIndex];
            feedbackRepeatCount++;
            // Each tone is repeated alternately twice and once before moving to the next one.
            if (feedbackRepeatCount == feedbackRepeatLimit) {
                feedbackRepeatLimit = feedbackRepeatLimit == 2 ? 1 : 2;
                feedbackRepeatCount = 0;
                feedbackIndex = (feedbackIndex + 1) % feedbackTypes.length;
            }
        } else {
            // Without a rotation set, picks the first clip of the speaker's set; while recognition
            // runs the child set (23) is used whatever the speaker, and unknown speakers get 20.
            String speaker_tmp = speaker;
            if (SmartVoiceManager.getInstance().isRecognizing()) {
                speaker_tmp = "yige_child";
            }
            if ("yunye".equals(speaker_tmp)) {
                trgType = 10;
            } else if ("vivoHelper".equals(speaker_tmp)) {
                trgType = 5;
            } else if ("yige_child".equals(speaker_tmp)) {
                trgType = 23;
            } else if ("wanqing".equals(speaker_tmp)) {
                trgType = 26;
            } else if ("xiaofu".equals(speaker_tmp)) {
                trgType = 29;
            } else if ("xiaoming".equals(speaker_tmp)) {
                trgType = 32;
            } else if ("yiyi".equals(speaker_tmp)) {
                trgType = 35;
            }
        }
        LogUtils2.d("TonePlayer", "toFeedbackType # trgType " + trgType + " index" + feedbackIndex);
        return trgType;
    }

    /**
     * Stores raw resource ids, not SoundPool samples, so nothing loads in the background here. The
     * first clip of each set (10, 5, 20, ...) comes from loadWakeSounds. Does nothing when the
     * device switch is off, and a speaker not listed keeps the previous feedbackTypes but still
     * resets the rotation.
     */
    public void loadFeedbackSounds(String speaker) {
        if (!settingsLoaded) {
            soundSwitchOn = DeviceUtils2.isWakeupEnhanceSupported();
            settingsLoaded = true;
        }
        if (!soundSwitchOn) {
            return;
        }
        synchronized (AudioSettingsManager.class) {
            if (soundIds != null) {
                this.speaker = speaker;

                if ("yunye".equals(speaker)) {
                    soundIds.put(11, R.raw.yunye_zaine);
                    soundIds.put(12, R.raw.yunye_wozaine);
                    feedbackTypes = new int[]{10, 11, 12};
                } else if ("vivoHelper".equals(this.speaker)) {
                    soundIds.put(6, R.raw.yiwen_ei);
                    soundIds.put(7, R.raw.yiwen_zai);
                    soundIds.put(8, R.raw.yiwen_laile);
                    soundIds.put(9, R.raw.yiwen_zaine);
                    feedbackTypes = new int[]{5, 6, 7, 8, 9};
                } else if ("yige".equals(this.speaker)) {
                    soundIds.put(21, R.raw.yige_zai_ne);
                    soundIds.put(22, R.raw.yige_wozaine);
                    feedbackTypes = new int[]{20, 21, 22};
                } else if ("yige_child".equals(this.speaker)) {
                    soundIds.put(24, R.raw.child_zai_ne);
                    soundIds.put(25, R.raw.child_wozaine);
                    feedbackTypes = new int[]{23, 24, 25};
                } else if ("wanqing".equals(this.speaker)) {
                    soundIds.put(27, R.raw.wanqing_zaine);
                    soundIds.put(28, R.raw.wanqing_wozaine);
                    feedbackTypes = new int[]{26, 27, 28};
                } else if ("xiaofu".equals(this.speaker)) {
                    soundIds.put(30, R.raw.xiaofu_zaine);
                    soundIds.put(31, R.raw.xiaofu_wozaine);
                    feedbackTypes = new int[]{29, 30, 31};
                } else if ("xiaoming".equals(this.speaker)) {
                    soundIds.put(33, R.raw.xiaoming_zaine);
                    soundIds.put(34, R.raw.xiaoming_wozaine);
                    feedbackTypes = new int[]{32, 33, 34};
                } else if ("yiyi".equals(this.speaker)) {
                    soundIds.put(36, R.raw.yiyi_zaine);
                    soundIds.put(37, R.raw.yiyi_wozaine);
                    feedbackTypes = new int[]{35, 36, 37};
                }

                // Limit 2 with count 0 starts the 2-1-2 rotation from the first type.
                feedbackRepeatLimit = 2;
                feedbackRepeatCount = 0;
                feedbackIndex = 0;
            }
        }
    }

    /**
     * Installs one wake clip per speaker, with any unlisted speaker falling to type 20. A limit of
     * 100 with a one-element array makes toFeedbackType return that type on every call, since the
     * index stays 0 modulo 1.
     */
    public void loadWakeSounds(String speaker) {
        if (!settingsLoaded) {
            soundSwitchOn = DeviceUtils2.isWakeupEnhanceSupported();
            settingsLoaded = true;
        }
        if (!soundSwitchOn) {
            return;
        }
        synchronized (AudioSettingsManager.class) {
            if (soundIds != null) {
                this.speaker = speaker;

                if ("yunye".equals(speaker)) {
                    soundIds.put(10, R.raw.yunye_wozai);
                    feedbackTypes = new int[]{10};
                } else if ("vivoHelper".equals(this.speaker)) {
                    soundIds.put(5, R.raw.yiwen_wozai);
                    feedbackTypes = new int[]{5};
                } else if (TextUtils.equals("yige_child", this.speaker)) {
                    soundIds.put(23, R.raw.child_zai);
                    feedbackTypes = new int[]{23};
                } else if (TextUtils.equals("wanqing", this.speaker)) {
                    soundIds.put(26, R.raw.wanqing_wozai);
                    feedbackTypes = new int[]{26};
                } else if (TextUtils.equals("xiaofu", this.speaker)) {
                    soundIds.put(29, R.raw.xiaofu_wozai);
                    feedbackTypes = new int[]{29};
                } else if (TextUtils.equals("xiaoming", this.speaker)) {
                    soundIds.put(32, R.raw.xiaoming_wozai);
                    feedbackTypes = new int[]{32};
                } else if (TextUtils.equals("yiyi", this.speaker)) {
                    soundIds.put(35, R.raw.yiyi_wozai);
                    feedbackTypes = new int[]{35};
                } else {
                    soundIds.put(20, R.raw.yige_zai);
                    feedbackTypes = new int[]{20};
                }

                feedbackRepeatLimit = 100;
                feedbackRepeatCount = 0;
                feedbackIndex = 0;
            }
        }
    }

    /**
     * Loads the start tones now and the stop tone 5 seconds later on TaskExecutor. Because
     * loadStopSound then calls loadFeedbackSounds when feedback is allowed, the one-clip wake
     * rotation set by loadStartSounds gives way to the full feedback set after that delay.
     */
    public void loadRecognizeSounds() {
        synchronized (AudioSettingsManager.class) {
            loadStartSounds();
            TaskExecutor.getInstance().postNormalDelayed(new Runnable() {

                @Override
                public void run() {
                    loadStopSound();
                }
            }, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * SoundPool.load returns the sample id at once and loads in the background; onLoadComplete
     * fires later for that id.
     */
    private void loadStopSound() {
        if (soundIds != null && soundPool != null) {
            soundIds.put(1, soundPool.load(context, R.raw.stop_receive, 1));
        }
        if (!configLoaded) {
            soundSwitchOn = DeviceUtils2.isWakeupEnhanceSupported();
            configLoaded = true;
        }
        if (!configLoaded) {
            feedbackAllowed = (ExecutorStatus.getInstance().isVoiceWakeupFeedback(context) && soundSwitchOn);
            configLoaded = true;
        }
        if (feedbackAllowed) {
            loadFeedbackSounds(speaker);
        }
    }

    private void loadStartSounds() {
        if (soundIds != null && soundPool != null) {
            // The same resource is loaded twice so types 3 and 4 get distinct sample ids, letting
            // onLoadComplete tell which pending type finished.
            soundIds.put(3, soundPool.load(context, R.raw.start_recognize_with_hand, 1));
            soundIds.put(4, soundPool.load(context, R.raw.start_recognize_with_hand, 1));
        }
        if (!configLoaded) {
            soundSwitchOn = DeviceUtils2.isWakeupEnhanceSupported();
            configLoaded = true;
        }
        if (!configLoaded) {
            feedbackAllowed = (ExecutorStatus.getInstance().isVoiceWakeupFeedback(context) && soundSwitchOn);
            configLoaded = true;
        }
        if (feedbackAllowed) {
            loadWakeSounds(speaker);
        }
    }

    /**
     * Stops the last stream and both players and cancels waiting tones. toneEnabled stays false,
     * so playDelayed ignores calls until a type of 13 or more passes through the IO play path.
     */
    public void stop2() {
        LogUtils2.d("TonePlayer", "stop() streamId=" + streamId);
        synchronized (AudioSettingsManager.class) {
            toneEnabled = false;
            pendingToneType = -1;
            mainHandler.removeCallbacks(delayedPlayRunnable);
            soundPool.stop(streamId);
            promptPlayer.stop();
            guidePlayer.stop();
        }
    }

    /**
     * -1 is the default for a missing key, so a stored value of -1 also reads as missing.
     */
    private boolean hasSound(SparseIntArray sounds, int type) {
        return sounds != null && sounds.get(type, -1) != -1;
    }

    boolean skipNext = false;
    private volatile boolean feedbackPlaying = false;
    private volatile boolean silent = false;

    /**
     * Picks a guide clip from the key settings and plays it on STREAM_MUSIC through guidePlayer,
     * prepared synchronously under the class lock; an IOException is only logged.
     */
    public void playGuide() {
        synchronized (AudioSettingsManager.class) {
            try {
                int aiLink = SettingsUtils.getAiKeySupported();
                int gid = R.raw.aikeyguide_longpress;
                // aiLink 0 picks the power-key guide; otherwise the short-press guide when the
                // short press is set to "voice", and the long-press guide in every other case.
                if (aiLink == 0) {
                    gid = R.raw.powerkeyguide_longpress;
                } else {
                    String jovi_press = AppSettings.getInstance().getKeyFunction(false);
                    String jovi_longpress = AppSettings.getInstance().getLongPressKeyFunction(false);
                    LogUtils2.d("TonePlayer", "jovi_press: " + jovi_press + ", jovi_longpress: " + jovi_longpress);
                    if ("voice".equals(jovi_press)) {
                        gid = R.raw.aikeyguide_shortpress;
                    } else if (jovi_longpress == null) {
                        gid = R.raw.aikeyguide_longpress;
                    } else if ("voice".equals(jovi_longpress)) {
                        gid = R.raw.aikeyguide_longpress;
                    }
                }
                // reset returns the reused player to idle so setDataSource is allowed on repeated
                // calls.
                guidePlayer.reset();
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(gid);
                if (afd != null) {
                    try {
                        guidePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        guidePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        guidePlayer.prepare();
                        guidePlayer.start();
                    } finally {
                        // Closing in finally frees the descriptor whether prepare and start
                        // succeed or throw.
                        afd.close();
                    }
                }
            } catch (IOException e) {
                LogUtils2.e("TonePlayer", "", e);
            }
        }
    }
}
