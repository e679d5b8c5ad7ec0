/*
 * Serialises audio focus for spoken output onto one HandlerThread: public calls only store
 * parameters and post tasks, which run there in order. A request either takes the talkback route
 * through TalkbackController or takes STREAM_MUSIC focus (ducking, or exclusive with optional
 * mute). It records the music volume the user set, and for requester 2 lets VolumeStrategy raise
 * the TTS stream in car mode. Release can be delayed 1500 ms, skipped once while an NLG request is
 * pending, or forced by a kill-all-apps broadcast. The volume key listener, the volume broadcast
 * and the drive-mode observer keep savedVolume and car mode current.
 */
package com.vivo.agent.service.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.executor.skill.InputEventDispatcher;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.Map;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener, InputEventDispatcher.InputEventListener {
    private final String tag = "AudioController";

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile AudioFocusManager instance;

    private final Context appContext;
    private final AudioManager audioManager;

    /**
     * Every focus task and volume update posted here runs in order on this one thread, so request
     * and release never overlap.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    private BroadcastReceiver volumeReceiver;
    private ContentObserver driveModeObserver;

    private TalkbackController talkbackController;
    private InputEventDispatcher keyEventMonitor;

    /**
     * The music volume treated as the user's own setting. It is written from the handler thread,
     * the volume receiver and postVolumeUpdate, hence volatile.
     */
    private volatile int savedVolume;

    /**
     * While true, every abandonFocus call waits 1500 ms. Unlike keepFocus, it is not cleared
     * there.
     */
    private volatile boolean keepFocusDelayed = false;
    /**
     * One-shot: abandonFocus clears it once its gate passes.
     */
    private boolean keepFocus = false;
    // 1: 未持有焦点, 0: 已持有焦点
    private int focusStatus = 1;
    /**
     * If true when the abandon task runs, focus is kept through that one release. The flag is then
     * cleared by that release, or after 1000 ms by nlgTimeoutTask.
     */
    private boolean nlgRequest = false;
    /**
     * Records whether the last acquisition used the talkback route. It picks the release path, and
     * it lets abandonFocus pass even while the agent is running.
     */
    private boolean talkbackActive = false;
    /**
     * Set by a volume key press and consumed by the next requestFocusInternal for the zero-volume
     * rule.
     */
    private boolean keyPressed = false;
    /**
     * mute, onlyDuck and requester are copied from the latest request and read only when the
     * request task runs. A second request posted before then overrides the first.
     */
    private boolean mute = true;
    private boolean streamMuted = false;
    private boolean onlyDuck = false;
    /**
     * Holds only the "iscar" key, written on the handler thread by refreshCarMode.
     */
    private Map params = new HashMap<>();
    /**
     * Only requester 2 makes requestFocusInternal apply the volume strategy.
     */
    private int requester = 0;
    /**
     * elapsedRealtime of the last abandonAudioFocus, used by the 1000 ms zero-volume rule.
     */
    private long lastAbandonTime = 0;

    private VolumeStrategy volumeStrategy;
    /**
     * True only when params holds "iscar" as true.
     */
    private AudioCondition carCondition = params -> isCarMode(params);

    /**
     * Puts STREAM_MUSIC back to savedVolume only when it currently reads 0, leaving any non-zero
     * level alone.
     */
    private Runnable recoverVolumeTask = new Runnable() {
        @Override
        public void run() {
            int tempVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            LogUtils2.d(tag, "recoverVolume oldVolume " + savedVolume + " cv " + tempVolume);
            if (tempVolume == 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }
        }
    };

    private final Runnable nlgTimeoutTask = () -> onNlgRequestTimeout();
    private final Runnable requestFocusTask = () -> runRequestFocus();
    private final Runnable abandonFocusTask = () -> runAbandonFocus();

    private final int MSG_VOL_KEYPRESS = 0;

    private final Handler.Callback msgHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_VOL_KEYPRESS) {
                // With the default TTS stream and focus held, a key press leaves savedVolume
                // unchanged, so the level stored at request time survives.
                if (!AudioConfigUtil.isTtsStreamDefault(AgentApplication.getContext())
                        || focusStatus != 0) {
                    // 非默认类型记录最后一次个人设置的音量
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                keyPressed = true;
                if (volumeStrategy != null){
                    volumeStrategy.onVolumeChanged(volumeStrategy.getStreamType());
                }
                LogUtils2.d(tag, "MSG_VOL_KEYPRESS " + savedVolume + ", status " + focusStatus);
            }
            // Returning false also lets the Handler run its own handleMessage.
            return false;
        }
    };

    // --------------- 公共接口 start ---------------

    public AudioFocusManager(Context context) {
        appContext = context.getApplicationContext();

        if(handler == null){
            handlerThread = new HandlerThread("audio_ctrl_th");
            handlerThread.start();
            // The handler must exist before refreshCarMode, which posts only when the handler is
            // non-null, and before the drive-mode observer, which delivers onChange on it.
            handler = new Handler(handlerThread.getLooper(), msgHandlerCallback);
        }
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Integer division, e.g. a TTS maximum of 15 gives 10 and 16 also gives 10.
        int maxThreshold = AudioConfigUtil.getTtsMaxVolume(context) * 2 / 3;
        volumeStrategy = new VolumeStrategy(audioManager, AudioConfigUtil.getTtsStreamType(context), maxThreshold);
        talkbackController = new TalkbackController(context, this);

        refreshCarMode();
        registerDriveModeObserver();
        registerVolumeReceiver();

        keyEventMonitor = new InputEventDispatcher();
        keyEventMonitor.register(this);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static AudioFocusManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioFocusManager.class) {
                if (instance == null) {
                    instance = new AudioFocusManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 请求播报焦点
     *
     * @param isMute 是否静音
     * @return 是否成功
     */
    public boolean requestAudio(boolean isMute, int requester, boolean isDuck) {
        // This constructor sets removeAbandanMsg true, so a pending delayed abandon is cancelled.
        AudioRequestParam param = new AudioRequestParam(isMute, requester, isDuck);
        return handleRequest(param);
    }

    /**
     * 请求播报焦点
     *
     * @param isMute 是否静音
     * @return 是否成功
     */
    public boolean requestAudio(boolean isMute, boolean isDuck) {
        // Requester 0, so this overload never triggers the volume strategy.
        AudioRequestParam param = new AudioRequestParam(isMute, isDuck);
        return handleRequest(param);
    }

    /**
     * Returns true whenever a handler exists; true means the task was posted, not that focus was
     * granted.
     */
    private boolean handleRequest(AudioRequestParam param) {
        LogUtils2.d(tag, param + "");
        boolean execResult = false;
        if (handler != null && param != null) {
            if (param.isRemoveAbandanMsg()) {
                handler.removeCallbacks(abandonFocusTask);
            }
            mute = param.isMute();
            requester = param.getRequester();
            onlyDuck = param.isDuck();
            // Remove-then-post collapses quick repeated requests into one pending task.
            handler.removeCallbacks(requestFocusTask);
            handler.post(requestFocusTask);
            execResult = true;
        }
        return execResult;
    }

    public void setKeepFocus(boolean keepFocus) {
        this.keepFocus = keepFocus;
    }

    /**
     * 释放播报焦点
     * return 是否已提交释放任务
     */
    public boolean abandonFocus() {
        boolean execResult = false;
        // If neither holds, nothing is posted, false is returned and keepFocus stays set.
        if (talkbackActive || !SmartVoiceManager.getInstance().isAgentRunning()) {
            boolean needDelay = (SpeechManager.getInstance().isContinuousDialogueReady() && SmartVoiceManager.getInstance().isCloudReady())
                    || keepFocus
                    || DisplayManager.getInstance().isCarDisplayConnected()
                    || keepFocusDelayed;
            execResult = true;
            LogUtils2.d(tag, "abandonFocus " + needDelay);
            if (handler != null) {
                handler.removeCallbacks(abandonFocusTask);
                // Example: with keepFocus set, the release runs 1500 ms later, and a request in
                // that window cancels it.
                handler.postDelayed(abandonFocusTask, !needDelay ? 0 : 1500);
            } else {
                execResult = false;
            }
            setKeepFocus(false);
        }
        return execResult;
    }

    /**
     * 立即释放播报焦点
     * return 是否已提交释放任务
     */
    public boolean abandonFocusDirect() {
        boolean execResult = false;
        LogUtils2.d(tag, "abandonFoucsDirest ");
        if (handler != null) {
            handler.removeCallbacks(abandonFocusTask);
            handler.postDelayed(abandonFocusTask, 0);
            execResult = true;
        }
        return execResult;
    }

    public void setNlgRequest(boolean nlgRequest) {
        LogUtils2.d(tag, "onNlgRequest " + nlgRequest);
        this.nlgRequest = nlgRequest;
        if (handler != null) {
            handler.removeCallbacks(nlgTimeoutTask);
            if (this.nlgRequest) {
                // After 1000 ms without an abandon the flag clears itself.
                handler.postDelayed(nlgTimeoutTask, 1000);
            }
        }
    }

    public void postVolumeUpdate(int type, int volume) {
        if (handler != null) {
            // Runs on the handler thread, so it stays ordered with the focus tasks.
            handler.post(() -> updateVolume(volume, type));
        }
    }

    /**
     * Only a STREAM_MUSIC update changes savedVolume. Every stream type goes to the strategy,
     * which acts only on its own.
     */
    private void updateVolume(int volume, int streamType) {
        LogUtils2.d(tag, "updateVolume before volume " + savedVolume + ", vol " + volume + ", type " + streamType);
        if (streamType == AudioManager.STREAM_MUSIC) {
            savedVolume = volume;
        }
        if (volumeStrategy != null){
            volumeStrategy.onVolumeChanged(streamType);
        }
    }

    public int getSavedVolume() {
        return savedVolume;
    }

    /** Registers the volume receiver and the drive mode observer, each at most once. */
    public void register() {
        registerVolumeReceiver();
        registerDriveModeObserver();
    }

    public void setKeepFocusDelayed(boolean keepFocusDelayed) {
        this.keepFocusDelayed = keepFocusDelayed;
    }

    /**
     * TalkbackController then swallows the next focus loss and, on the next requestTalkback, mutes
     * the accessibility stream.
     */
    public void markTalkbackRequested() {
        talkbackController.markTalkbackStart();
    }

    @Override
    public boolean onInputEvent(InputEvent event) {
        if (handler != null && event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                // Removing first leaves at most one pending message for a burst of key events.
                handler.removeMessages(MSG_VOL_KEYPRESS);
                handler.sendEmptyMessage(MSG_VOL_KEYPRESS);
            }
        }
        // Always false.
        return false;
    }
    // --------------- 公共接口 end ---------------

    // --------------- 辅助方法 start ---------------
    private void registerVolumeReceiver() {
        if (volumeReceiver == null) {
            volumeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                        try {
                            // Defaults to 0 when the extra is missing.
                            int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0);
                            if (volumeStrategy != null && streamType == volumeStrategy.getStreamType()){
                                volumeStrategy.onVolumeChanged(streamType);
                            }
                            // While focus is held, music volume changes count as the user's
                            // choice.
                            if (focusStatus == 0 && streamType == AudioManager.STREAM_MUSIC) {
                                // 播报时音量变化，更新个人设置
                                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                        } catch (Exception e) {
                        }
                    } else if ("bbk.intent.action.KILL_ALL_APPS_START".equals(action)) {
                        LogUtils2.w(tag, "kill apps start, abandonFocus!");
                        if (handler != null) {
                            // Drops any pending request and delayed release, then releases at
                            // once; a pending nlgRequest can still keep focus.
                            handler.removeCallbacks(requestFocusTask);
                            handler.removeCallbacks(abandonFocusTask);
                            handler.post(abandonFocusTask);
                        }
                    }
                }
            };
            IntentFilter volumeFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            volumeFilter.addAction("bbk.intent.action.KILL_ALL_APPS_START");
            // The flags value is passed through as is.
            ActivityLauncher.registerReceiverWithFlags(appContext, volumeReceiver, volumeFilter,
                2);
        }
    }

    private void registerDriveModeObserver() {
        if (driveModeObserver == null) {
            driveModeObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    refreshCarMode();
                }
            };
            // Passing true also reports changes on URIs below this setting.
            appContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("drive_mode_enabled"), true, driveModeObserver);
        }
    }

    private void refreshCarMode() {
        if (handler != null) {
            // The write to params runs on the handler thread, where applyVolumeStrategy also reads
            // it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (params != null) {
                        boolean carMode = ExecutorStatus.isDriveModeEnabled();
                        LogUtils2.d(tag, "carMode " + carMode);
                        params.put("iscar", carMode);
                    }
                }
            });
        }
    }
    // --------------- 辅助方法 end ---------------

    // --------------- 焦点管理相关 start ---------------
    private void requestFocusInternal() {
        LogUtils2.d(tag, "requestFoucs status " + focusStatus);
        // Acquisition runs only from the released state. A repeat request while focus is held goes
        // straight to the strategy check below.
        if (focusStatus == 1) {
            if (handler != null) {
                // Cancelling the NLG timeout here leaves any set nlgRequest in place until the
                // next release consumes it.
                handler.removeCallbacks(recoverVolumeTask);
                handler.removeCallbacks(nlgTimeoutTask);
            }
            talkbackActive = talkbackController.isTouchExplorationOn();
            if (talkbackActive) {
                // Drops the regular music focus and undoes any mute before asking for talkback
                // focus.
                abandonAudioFocus();
                talkbackController.requestTalkback();
                focusStatus = 0;
            } else {
                // Releases any talkback focus left from an earlier request.
                talkbackController.abandonTalkback();

                int tempVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                LogUtils2.i(tag, "requestFoucs store volume " + savedVolume + ", tempv " + tempVolume
                        + ", kp " + keyPressed + ", isMute " + mute + ", onlyDuck " + onlyDuck);

                // 音量为0时，仅在按过音量键或距上次释放超过1秒时记录
                long interval = SystemClock.elapsedRealtime() - lastAbandonTime;
                // Example: volume 0, released 400 ms ago, no key press: savedVolume keeps its
                // earlier value. At 1200 ms it becomes 0.
                if (tempVolume == 0) {
                    if (keyPressed || interval > 1000) {
                        savedVolume = tempVolume;
                    }
                } else {
                    savedVolume = tempVolume;
                }
                keyPressed = false;
                int res;
                // Duck mode never mutes; only the exclusive path may mute before requesting.
                if (onlyDuck) {
                    res = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                } else {
                    if (mute) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                        streamMuted = true;
                    }
                    res = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                }
                LogUtils2.d(tag, "requestAudioFocus " + res);
                // Marked held whatever res the request returned.
                focusStatus = 0;
            }
        }

        // Runs every time the request task runs with requester 2 while focus is held, not just on
        // first acquisition.
        if(focusStatus == 0 && requester == 2){
            applyVolumeStrategy();
        }
    }

    private boolean abandonFocusInternal() {
        LogUtils2.d(tag, "abandonFocus status " + focusStatus + ", isNlgRequest " + nlgRequest + ", isMute " + mute);
        if (focusStatus == 0) {
            // A pending NLG request keeps focus through this one release.
            if (!nlgRequest) {
                if (talkbackActive) {
                    talkbackController.abandonTalkback();
                } else {
                    abandonAudioFocus();
                }
                // Both release paths restore the volume the strategy may have raised.
                volumeStrategy.restoreVolume();
                focusStatus = 1;
            }
        }
        if (handler != null) {
            handler.removeCallbacks(nlgTimeoutTask);
        }
        // Cleared even when nothing was held or the release was skipped.
        nlgRequest = false;
        return false;
    }

    private void abandonAudioFocus() {
        int res = audioManager.abandonAudioFocus(this);
        LogUtils2.d(tag, "abandonAudioFocus " + res);
        // Unmute follows whether the stream was actually muted when focus was taken.
        if (streamMuted) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            streamMuted = false;
        }
        // Feeds the 1000 ms check in requestFocusInternal.
        lastAbandonTime = SystemClock.elapsedRealtime();
    }

    // -----------------音频焦点监听回调 audioFocusChangeLinstener start -------------------
    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils2.d(tag, "onAudioFocusChange MUSIC ----" + focusChangeToString(focusChange));
        // Only a ducked hold reacts, and only to a permanent loss.
        if (onlyDuck && focusStatus == 0) {
            if (AudioManager.AUDIOFOCUS_LOSS == focusChange) {
                final AudioRequestParam param = new AudioRequestParam(mute, requester, onlyDuck);
                // False so the re-request keeps any pending delayed release.
                param.setRemoveAbandanMsg(false);
                if (handler != null) {
                    handler.removeCallbacks(requestFocusTask);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Releasing first returns focusStatus to 1 so the request acquires
                            // again. If nlgRequest is set, the release is skipped and the request
                            // only rechecks the strategy.
                            abandonFocusInternal();
                            handleRequest(param);
                        }
                    });
                }
            }
        }
    }
    // -----------------音频焦点监听回调 audioFocusChangeLinstener end -------------------

    public static String focusChangeToString(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_NONE:
                return "FOCUS_NONE";
            case AudioManager.AUDIOFOCUS_GAIN:
                return "FOCUS_GAIN";
            case AudioManager.AUDIOFOCUS_LOSS:
                return "LOSS";
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                return "FOCUS_GAIN_TRANSIENT";
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                return "FOCUS_GAIN_TRANSIENT_MAY_DUCK";
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                return "FOCUS_GAIN_TRANSIENT_EXCLUSIVE";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                return "LOSS_TRANSIENT";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                return "ALOSS_TRANSIENT_CAN_DUCK";
        }
        // Unlisted values are shown raw, e.g. 7 becomes "FOCUS_UNKNOWN(7)".
        return "FOCUS_UNKNOWN(" + focusChange + ")";
    }
    // --------------- 焦点管理相关 end ---------------

    //---------------特色音量相关---------------
    private boolean applyVolumeStrategy(){
        // reset re-reads the current volume as the baseline, so restoreVolume can return to the
        // level before the raise.
        volumeStrategy.reset();
        volumeStrategy.applyStrategy(carCondition, params);
        return true;
    }
    //---------------特色音量相关---------------

    // --------------- Runnable start ---------------
    private void runAbandonFocus() {
        abandonFocusInternal();
    }

    private void runRequestFocus() {
        requestFocusInternal();
    }

    /**
     * Clears the flag without releasing; the next abandon then goes through.
     */
    private void onNlgRequestTimeout() {
        nlgRequest = false;
        LogUtils2.d(tag, "nlgRequestKeepTimeout");
    }

    /**
     * A null map or a missing key gives false; a present value is unboxed as a Boolean.
     */
    private static boolean isCarMode(Map params){
        if (params != null){
            Object obj = params.get("iscar");
            if (obj != null){
                return (boolean) obj;
            }
        }
        return false;
    }
    // --------------- Runnable end ---------------
}
