/*
 * Runs a live caption session: it shows a floating caption view, brings up the speech SDK and an
 * online recognizer, and captures playback audio through a media-projection recorder whose PCM is
 * fed to the recognizer while recognition status is 3, with recognized text pushed to the view.
 * initController starts on the calling thread, continues in a background task (network check,
 * config merge, whitelists, playback filtering) and returns to the main handler to run the chain
 * SDK init, recognizer creation, init success, then startRecognize. Recognizer callbacks drive the
 * recorder: onRecordStart creates and starts it, while onRecordEnd and onEnd release it, and
 * errors are handled in onEnd with delayed retries. Playback changes are debounced, reclassified
 * into game, VOIP and ordinary players off the main thread, and can restart the recorder with a
 * new set of excluded UIDs.
 */
package com.vivo.agent.caption;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFeatures;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.FtBuild;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.asr.ISpeechSdkInitListener;
import com.vivo.agent.asr.SpeechSdkInit;
import com.vivo.agent.asr.audio.ExtAudioRecorderListener;
import com.vivo.agent.asr.audio.impl.recorder.CaptionRecorder;
import com.vivo.agent.asr.recognizeprocess.AsrInformation;
import com.vivo.agent.asr.recognizeprocess.IAsrInitListener;
import com.vivo.agent.asr.recognizeprocess.IAsrRecognizeListener;
import com.vivo.agent.asr.recognizeprocess.NluInformation;
import com.vivo.agent.asr.recognizeprocess.Recognizer;
import com.vivo.agent.asr.utils.SpeechSdkParams;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.device.IdProvider;
import com.vivo.agent.base.device.ImeiProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.caption.view.CaptionView;
import com.vivo.agent.caption.view.StringIntListener;
import com.vivo.agent.receiver.PropertiesReceiver;
import com.vivo.agent.speech.SdkDeviceInfo;
import com.vivo.agent.util.AppStateUtils;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LightUtil;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

// 核心组件：
// - CaptionView（悬浮窗UI）
// - CaptionRecorder（音频录制）
// - Recognizer（ASR推理）
// - CaptionAudioManager（音频分析）
//
// 识别状态 mRecoginzeStatu：1 空闲，2 启动中，3 识别中，4 停止中

public class CaptionVoiceController {
    /**
     * Holds the id returned by LightUtil.startLight when recording starts, so onRecordEnd can pass
     * it back to stopLightById; it is static and so shared by every controller instance.
     */
    public static int sSoundState = -1;
    /**
     * Receives actions from the caption view. Every action except close, exit and config change
     * counts as use and triggers reportCaptionUsage, which also moves the session timer forward so
     * the next report measures from this point.
     */
    private final StringIntListener mSettingsListener = new StringIntListener() {
        @Override
        public void onItemSelected(String action, int value) {
            LogUtils2.i("CaptionVoiceController", "onSettingsChanged  " + action + ", value=" + value);

            if (!"action_close".equals(action) && !"action_exit".equals(action)
                    && !"action_config_change".equals(action)) {
                reportCaptionUsage();
            }

            if ("action_close".equals(action)) {
                closeCaption();
            } else if ("action_guide".equals(action)) {
                if (mCaptionConfig != null) mCaptionConfig.firstShow = false;
                // Clears the first-show guide flag in memory and persists it, so a reloaded config
                // does not show the guide again.
                CaptionConfigs.markFirstShowDone(mContext, value);
            } else if ("action_save_guide".equals(action)) {
                if (mCaptionConfig != null) mCaptionConfig.firstSave = false;
                CaptionConfigs.markFirstSaveDone();
            } else if ("action_restart".equals(action)) {
                // Status 0 clears the view's status first; startRecognize then starts only if the
                // recognizer is idle and the recorder is stopped.
                setStatus(0);
                startRecognize();
            } else if ("action_exit".equals(action)) {
                // mConfigChanged is set by action_config_change, which dismissed the old view;
                // here a new view is inflated, shown with the current config and given back the
                // network status saved at that moment. Without a pending change, exit is passed on
                // as work code 2, the same code notifyRecordEnded sends.
                if (mConfigChanged) {
                    mCaptionView = CaptionView.createFromLayout(mContext);
                    mCaptionView.show(mCaptionConfig, mSettingsListener);
                    mCaptionView.setStatus(mNetStatus);
                    mConfigChanged = false;
                } else if (mWorkListener != null) {
                    mWorkListener.onWork(2, null);
                }
            } else if ("action_config_change".equals(action)) {
                // Ignored once onDestroy has cleared the view, so a late config change cannot mark
                // a rebuild that would never happen.
                if (mCaptionView == null) {
                    return;
                }
                mConfigChanged = true;
                mNetStatus = value;
                mCaptionView.dismiss();
            }
        }
    };
    private final int STATUS_IDLE = 0;
    private final int STATUS_RUNNING = 1;
    private final int STATUS_WAIT_STOP = 2;
    /**
     * Caps automatic retries in handleRecognizeError: with mRetryCount starting at 0, the first
     * and second failures each schedule a retry that raises the count to 1 and then 2, and the
     * third failure shows status 241 instead. Any ASR result resets the count.
     */
    private final int MAX_RETRY = 2;
    /**
     * Set true in initInBackground whatever the network type and passed to the SDK through
     * buildSdkParams and setSpeechSdkNet; it is volatile because it is written on a background
     * thread and read on the main thread.
     */
    private volatile boolean mNetEnable = false;
    private CaptionView mCaptionView;
    private Recognizer mRecognize;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private CaptionRecorder mRecord;
    private Handler mMainHandler;
    private Map<String, String> mAppsLabel = new ConcurrentHashMap<>();
    private SpeechSdkParams mSdkParams;
    /**
     * True when the network type is neither 1 nor 2; it suppresses retries in handleRecognizeError
     * and recognizer creation after SDK init.
     */
    private boolean mOfflineFlag = false;
    /**
     * Media-projection permission result passed in through setResultIntent; while it is null,
     * createRecorder launches CaptionEmptyActivity and returns without building a recorder.
     */
    private Intent mResultIntent = null;
    /**
     * Tracks two init stages, the online SDK and the recognizer, each as MODE_DEFAULT,
     * MODE_INITTING or MODE_INIT, so overlapping calls do not start a second init. It is recreated
     * in initController, which must run before any method that reads it.
     */
    private volatile RecognizeConfig mLoadSpeechSdkStatus;
    private CaptionAudioManager mAudioMng = null;

    private String mLanguage = "cn";
    /**
     * Reset to 16000 in buildRecognizeBundle; createRecorder also uses 16000 Hz mono 16-bit, so
     * the PCM fed to the recognizer matches the format the recognizer is told.
     */
    private int mSampleRate = 16000;
    private int mRecoginzeStatu = 1;
    private boolean misInCall = false;
    /**
     * Last status reported by the recorder listener; canStartRecognize requires 4, and resetRecord
     * forces 4 because it detaches the listener before releasing.
     */
    private int mRecordStatu = 4;
    /**
     * Requests a stop-and-restart: when startRecognize finds a session busy it stops it, and onEnd
     * sees this flag and starts again. It also blocks automatic retries and is cleared when a new
     * start is issued.
     */
    private boolean isForceChange = false;
    private Context mContext = null;

    /**
     * 当前播放的非通话类音频
     */
    private Vector<AudioPlaybackConfiguration> mAudioContents = new Vector<>();
    /**
     * 当前播放的通话类（VOIP）音频
     */
    private Vector<AudioPlaybackConfiguration> mWhiteContents = new Vector<>();
    /**
     * 配置中取出的游戏白名单
     */
    private Set<String> mGameWhiteList = new HashSet<>();
    /**
     * 配置中取出的voip白名单
     */
    private Set<String> mVOIPList = new HashSet<>();
    /**
     * 配置中取出的无录制权限游戏白名单
     */
    private Set<String> mWhiteComponent = new HashSet<>();
    /**
     * 当前播放VOIP中未被过滤掉的UID
     */
    private Set<Integer> mVOIPUids = new HashSet<>();
    /**
     * 是否含有白名单中的游戏PLAYER
     */
    private boolean mIsWhiteGame = false;
    private boolean mPendingFlag = false;
    private boolean mIsShowingGamePirTips = false;
    /**
     * 監聽播放变化
     */
    private AudioManager.AudioPlaybackCallback mAudioCallback = null;
    private WorkCallback mWorkListener = null;
    /**
     * Cached from the "caption_privacy_game" preference; once true, showGameTips returns before
     * asking the listener again.
     */
    boolean mIsGamePirConfirm = false;
    /**
     * Computed in filterAudioPlayback and sent to the audio system as "AiCaptionGameOn=<mode>": 0
     * when no whitelisted game is found or its top component is listed, 1 when a whitelisted game
     * is on top with an unlisted component, and 2 when the game is not on top or a whitelisted
     * VOIP app is playing.
     */
    private int mCurRecognizeConfigMode = 0;
    /**
     * Remembers whether recognition was starting or running when onScreenOn stopped it, so
     * onScreenUnlock restarts only in that case.
     */
    private int preScreenOnStatu = mRecoginzeStatu;
    /**
     * The pending debounced playback dispatch; each playback change removes it from the main
     * handler and posts a new one.
     */
    private Runnable mGameRunnable = null;
    private boolean mConfigChanged = false;

    /**
     * Allows the playing-apps report to be sent once per controller; filterAudioPlayback clears it
     * after the first non-empty report.
     */
    private volatile boolean mNeedReport = true;
    private int mRetryCount = 0;
    private Runnable mRetryRunnable = null;
    private volatile boolean mDestroyed = false;
    /**
     * Background init task, disposed in onDestroy so it does not run after teardown if it has not
     * started yet.
     */
    private Disposable mInitDisposable;
    /**
     * Latest async playback-filter task; scheduleFilter disposes it before scheduling a
     * replacement.
     */
    private Disposable mPlaybackDisposable;
    private ExtAudioRecorderListener mRecorderListener = new ExtAudioRecorderListener() {
        String listenerTag = "CaptionVoiceController-RecorderListener";

        @Override
        public void onAudioProcess(byte[] audio, int readSize) {
        }

        @Override
        public void onReceiveAudio(byte[] data, int readSize, int type, int originalSize) {
            // Audio is fed only in status 3; frames arriving while a start is pending (2) or a
            // stop is under way (4) are dropped. The whole array length is fed, not readSize.
            if (mRecognize != null && data != null && data.length > 0) {
                if (mRecoginzeStatu == 3) {
                    mRecognize.feedAudioData(data, data.length);
                }
            }
        }

        @Override
        public void onStart(int result) {
        }

        @Override
        public void onStatus(int statu) {
            // Stored before the switch so canStartRecognize sees the newest recorder state even
            // for codes with no case.
            mRecordStatu = statu;
            switch (statu) {
                case 4:
                    // 录音已停止
                    mRecord = null;
                    break;
                case 2:
                    // 录音已开始，按当前播放重新过滤
                    if (mAudioCallback != null) {
                        if (mAudioMng != null) {
                            List<AudioPlaybackConfiguration> contents = mAudioMng.getActivePlaybackConfigs();
                            mAudioCallback.onPlaybackConfigChanged(contents);
                        }
                    }
                    break;
                case 6:
                    handleRecordError(statu);
                    break;
                // After stopping an active recognition, the recorder is marked stopped and dropped
                // so startRecognize can build a fresh one, then the error path shows the toast and
                // ends the session with work code 2.
                case 3:
                    if (3 == mRecoginzeStatu) {
                        stopRecognize();
                    }
                    mRecordStatu = 4;
                    mRecord = null;
                    handleRecordError(statu);
                default:
            }


        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener mPrefListener =
            (prefs, key) -> onPreferenceChanged(prefs, key);
    private CaptionConfigs mCaptionConfig;
    private int mNetStatus;
    private long mSessionStartTime = 0L;
    private IAsrRecognizeListener mRecognizeListener = new IAsrRecognizeListener() {
        private String logTag = "CaptionVoiceController-RecognizeListener ";
        // onError only records the error in these three fields; onEnd acts on them, so error
        // handling happens after the engine has finished its session.
        private boolean mRecognizeOnError = false;
        private int mRecognizeErrStatu = -1;
        boolean mShouldRetry = false;

        @Override
        public void onRecordStart(int type) {
            LogUtils2.i(logTag, "onRecordStart");
            // Status 3 opens the feed gate in onReceiveAudio before the recorder starts, so the
            // first captured frames are not dropped.
            mRecoginzeStatu = 3;
            if (LightUtil.isLightSupported()) {
                sSoundState = LightUtil.startLight();
            }
            mRecognizeOnError = false;
            // May create the recorder first, which needs the projection result; without it the
            // permission activity is launched and no audio flows until restartRecord.
            startRecord();
        }

        @Override
        public void onRecordEnd(int type) {
            LogUtils2.i(logTag, "onRecordEnd");
            if (LightUtil.isLightSupported()) {
                LightUtil.stopLightById(sSoundState);
            }
            // Releases the recorder only if it is still recording; a recorder already stopped by a
            // status callback was dropped there.
            if (mRecord != null && mRecord.isStartRecord()) {
                resetRecord();
            }
            mRecoginzeStatu = 1;

        }

        @Override
        public void onEnd(int type) {
            LogUtils2.i(logTag, "onEnd");
            mRecoginzeStatu = 1;
            // A recorded error is handled before the recorder reset so handleRecognizeError can
            // decide between status 243, status 241 or a retry from whether recording was active
            // when the error came.
            if (mRecognizeOnError) {
                mRecognizeOnError = false;
                handleRecognizeError(mRecognizeErrStatu, mShouldRetry);
                mShouldRetry = false;
            }
            resetRecord();
            // A language change or unlock sets isForceChange; the stop issued for it ends here,
            // and the session restarts straight away with the new parameters.
            if (isForceChange) {
                LogUtils2.i(logTag, "onEnd startRecognize");
                startRecognize();
            }
        }

        @Override
        public void onVolumeChanged(int type, int volume, byte[] data) {
        }

        @Override
        public void onError(int type, int errorCode, String errorString) {
            LogUtils2.i(logTag, "engineType " + type + " onError : " + errorCode);
            mRecognizeOnError = true;
            mRecognizeErrStatu = errorCode;
            // True only if the recorder was running when the error arrived; handleRecognizeError
            // then resets it and reads it when matching the server error code.
            mShouldRetry = mRecord != null && mRecord.isStartRecord();
        }

        @Override
        public void onAsrResult(int resultType, AsrInformation information) {
            // Any result, even empty, shows the connection works and resets the retry budget.
            mRetryCount = 0;
            if (TextUtils.isEmpty(information.getText())) {
                return;
            }
            int talkMode = information.getTextType();
            if (mCaptionView != null) {
                // The text is passed as final when the engine marks it last or reports text type
                // 0.
                mCaptionView.updateContent(information.getSrc(), information.getText(), information.isLast() || talkMode == 0);
            }
        }

        @Override
        public void onNluResult(int resultType, NluInformation information) {
        }

        @Override
        public void onEvent(int engineType, int eventType, Bundle params) {
            LogUtils2.d(logTag, "onEvent : " + eventType);
        }

        @Override
        public void onSpeechStart(int type) {
            LogUtils2.i(logTag, "onSpeechStart");
            com.vivo.agent.base.util.LogUtils.log("recognize -speech start- : type=" + type);
        }

        @Override
        public void onSpeechEnd(int type) {
            LogUtils2.i(logTag, "onSpeechEnd");
            com.vivo.agent.base.util.LogUtils.log("recognize -speech end- : type=" + type);
        }
    };
    /**
     * onSuccess marks the recognizer ready and starts recognition; onFail returns it to
     * MODE_DEFAULT so the next initAsrSdkIfReady creates a new recognizer.
     */
    private IAsrInitListener mInitListener = new IAsrInitListener() {
        @Override
        public void onSuccess(int engineType) {
            LogUtils2.d("CaptionVoiceController", "asr init success " + engineType);
            mLoadSpeechSdkStatus.setRecognize(RecognizeConfig.MODE_INIT);
            startRecognize();
        }

        @Override
        public void onFail(int engineType, int msg, String reason) {
            LogUtils2.d("CaptionVoiceController", "onInitAsr error ,engine type is : " + engineType + "code is " + msg + " ; " + reason);
            mLoadSpeechSdkStatus.setRecognize(RecognizeConfig.MODE_DEFAULT);
        }
    };

    /**
     * The view is inflated here but shown only in initController; the handler is the one setStatus
     * and the background steps post to for main-thread work.
     */
    public CaptionVoiceController(Context context, Handler handler, WorkCallback listener) {
        mContext = context;
        mWorkListener = listener;
        mMainHandler = handler;
        mCaptionView = CaptionView.createFromLayout(context);
    }

    /**
     * Reacts to changes in the "caption_pref" file. A language value equal to the current one is
     * ignored; otherwise it is mapped to the server language parameter and changeLanguage restarts
     * recognition. Size and alpha only restyle the view, with defaults 1 and 80.
     */
    private void onPreferenceChanged(SharedPreferences prefs, String key) {
        if (mCaptionView == null) {
            return;
        }
        if ("caption_lang".equals(key)) {
            int val = prefs.getInt(key, 2);
            if (mCaptionConfig != null) {
                if (mCaptionConfig.captionLanguage == val) return;
                mCaptionConfig.captionLanguage = val;
            }
            String lang = CaptionTextHelper.getServerLanguageParams(val);
            changeLanguage(lang);
            if (mCaptionView != null) mCaptionView.setLanguage(val);
        } else if ("size".equals(key)) {
            int val = prefs.getInt(key, 1);
            if (mCaptionConfig != null) mCaptionConfig.fontSize = val;
            if (mCaptionView != null) mCaptionView.setFontSizeByLevel(val);
        } else if ("alpha".equals(key)) {
            int val = prefs.getInt(key, 80);
            if (mCaptionConfig != null) mCaptionConfig.alpha = val;
            if (mCaptionView != null) mCaptionView.setBackgroundAlphaByPercentage(val);
        }
    }

    private void startRecognize() {
        // A destroyed controller must not reopen the recognizer; onConfigLoaded and delayed
        // retries can still call here after onDestroy.
        if (mDestroyed) {
            LogUtils2.e("CaptionVoiceController", "startRecognize but controller is destroyed");
            return;
        }
        // Game tips and the game mode are refreshed on every start attempt, because playback may
        // have changed since the last filter.
        showGameTips();
        changeAiCaptionGame(mCurRecognizeConfigMode);
        LogUtils2.d("CaptionVoiceController", "startRecognize mRecognizeStatu:" + mRecoginzeStatu
                + " mRecordStatu:" + mRecordStatu + " isForceChange:" + isForceChange + "  netEnble:" + !mOfflineFlag);

        // With a recognizer, it starts only when canStartRecognize allows; otherwise a pending
        // forced change stops the current session, and onEnd restarts it. Without a recognizer,
        // the SDK init chain is resumed instead, and it calls back here once the recognizer is
        // ready.
        if (mRecognize != null && mRecognizeListener != null) {
            boolean isStartRecognizeStatu = canStartRecognize();
            LogUtils2.i("CaptionVoiceController", "startRecognize isStartRecognizeStatu:" + isStartRecognizeStatu);
            if (isStartRecognizeStatu) {
                Bundle bundle = buildRecognizeBundle();
                // Status 2 is set before the engine call so overlapping calls fail
                // canStartRecognize while the start is in flight.
                mRecoginzeStatu = 2;
                isForceChange = false;
                int result = mRecognize.startRecognize(bundle, mRecognizeListener);
                LogUtils2.w("CaptionVoiceController", "startRecognize code " + result);
                // A non-zero start code is routed through onError and onEnd, so it is treated like
                // an engine error.
                if (result != 0) {
                    if (mRecognizeListener != null) {
                        mRecognizeListener.onError(mRecognize.getEngineType(), result, "external error!");
                        mRecognizeListener.onEnd(mRecognize.getEngineType());
                    }
                } else {
                    // Status 1 is the same value initInBackground shows when online.
                    setStatus(1);
                }
            } else {
                if (isForceChange) {
                    stopRecognize();
                }
            }
        } else {
            LogUtils2.i("CaptionVoiceController", "startRecognize mCurrentRecognize is null");
            initAsrSdkIfReady();
        }
    }

    public void changeLanguage(String language) {
        // Example: switching from "cn" to "en" sets the flag, the running session is stopped, and
        // onEnd restarts it with "en" in the bundle; setting the same language leaves the flag
        // false and the session untouched.
        this.isForceChange = !this.mLanguage.equals(language);
        this.mLanguage = language;
        startRecognize();
    }

    public void stopRecognize() {
        // Skips a repeat stop while one is already under way; status stays 4 until onRecordEnd or
        // onEnd sets it back to 1.
        if (mRecognize != null && 4 != mRecoginzeStatu) {
            mRecoginzeStatu = 4;
            mRecognize.stopRecognize();
        }
    }

    public void onGamePirConfirm() {
        LogUtils2.d("CaptionVoiceController", "onGamePrivacyLinstener");
        // Clears only the showing flag; mIsGamePirConfirm is reread from preferences the next time
        // showGameTips runs.
        mIsShowingGamePirTips = false;
        if (mCaptionView != null) mCaptionView.snapToEdge();
    }

    private boolean canStartRecognize() {
        // Example: status 1 with the recorder still at 2 returns false, so a new session cannot
        // begin until the old recorder has stopped or been reset.
        return (1 == mRecoginzeStatu) && mRecordStatu == 4;
    }

    private Bundle buildRecognizeBundle() {
        Bundle paramsMap = new Bundle();
        mSampleRate = 16000;
        // The engine does not record itself; audio arrives from CaptionRecorder through
        // feedAudioData, in the 16 kHz mono 16-bit format set here.
        paramsMap.putBoolean("key_inner_recorder", false);
        paramsMap.putInt("key_sample_rate_hz", mSampleRate);
        paramsMap.putInt("key_channel_config", AudioFormat.CHANNEL_IN_MONO);
        paramsMap.putInt("key_request_mode", 0);
        paramsMap.putInt("key_audio_format", AudioFormat.ENCODING_PCM_16BIT);
        paramsMap.putInt("key_session_id", 0);
        paramsMap.putBoolean("key_opus_enable", true);
        paramsMap.putInt("key_opus_type", 2);
        paramsMap.putString("key_language", mLanguage);
        paramsMap.putInt("key_eng_pgsnum", 40);
        paramsMap.putInt("key_punctuation", 1);

        String serverUrl = SpeechSdkInit.getWsHost();
        // The WebSocket host is added only when the SDK reports a non-empty one, leaving the
        // engine's default otherwise.
        if (!TextUtils.isEmpty(serverUrl)) {
            paramsMap.putString("key_vivo_ws_host", serverUrl);
        }
        return paramsMap;
    }

    public void initController() {
        LogUtils2.d("CaptionVoiceController", "init");
        // Clears a previous destroy and creates a fresh stage tracker, so a controller reused
        // after onDestroy starts its init chain from the beginning.
        mDestroyed = false;
        mSessionStartTime = System.currentTimeMillis();
        mLoadSpeechSdkStatus = new RecognizeConfig();
        mCaptionConfig = CaptionConfigs.load(mContext);
        mCaptionView.show(mCaptionConfig, mSettingsListener);
        registerPrefListener();
        // The remaining setup touches the network, files and audio services, so it runs on a
        // background task and hands back to the main handler when done.
        mInitDisposable = TaskExecutor.getInstance().scheduleOnAsync(() -> {
            initInBackground();
        });
    }

    private void initInBackground() {
        int type = NetworkUtils.getNetworkType(mContext);
        // Network types 1 and 2 count as online; any other value puts the controller in offline
        // mode and shows status 242.
        if (type == 1 || type == 2) {
            setOfflineMode(false);
        } else {
            setOfflineMode(true);
        }
        setStatus(mOfflineFlag ? 242 : 1);
        mNetEnable = true;
        // Dedicated thread passed to CaptionRecorder as its handler, quit in onDestroy.
        mWorkThread = new HandlerThread("CaptionVoiceController");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        PropertiesReceiver.updateCaptionConfig(mContext);
        // The whitelists are loaded after the merge so they come from the merged config.
        mCaptionConfig = CaptionConfigs.mergeWithFileConfig(mContext, mCaptionConfig);

        loadWhitePackages();

        mAudioMng = new CaptionAudioManager(mContext);
        TelephonyManager telephonyManager =
                ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (telephonyManager != null) {
            state = telephonyManager.getCallState();
        }
        // An off-hook call at start makes showVoipTips show status 244.
        misInCall = (state == TelephonyManager.CALL_STATE_OFFHOOK);
        List<AudioPlaybackConfiguration> configs = mAudioMng.getActivePlaybackConfigs();
        // Seeds mVOIPUids and the game mode from what is already playing, so the first recorder
        // excludes the right UIDs.
        filterAudioPlayback(configs);
        setAiCaptionStatus();

        mMainHandler.post(() -> onConfigLoaded());
    }

    private void onConfigLoaded() {
        // onDestroy can run while the background task is still working; this check stops a late
        // post from starting recognition.
        if (mDestroyed) {
            LogUtils2.e("CaptionVoiceController", "afterLoaderCaptionConfig, but Controller is destoryed");
            return;
        }
        LogUtils2.i("CaptionVoiceController", "afterLoaderCaptionConfig : " + mCaptionConfig);
        mLanguage = CaptionTextHelper.getServerLanguageParams(mCaptionConfig.captionLanguage);
        changeAiCaptionGame(mCurRecognizeConfigMode);
        initAsrSdkIfReady();

        LogUtils2.i("CaptionVoiceController", "SmartVoice Service is ready : " + mNetEnable + ", mOfflineFlag = " + mOfflineFlag);

        showGameTips();
        // Needs mAudioMng, which is created only in the background step, so it is registered here
        // rather than in initController.
        registerPlaybackCallback();
        showVoipTips();
    }

    private void initAsrSdkIfReady() {
        LogUtils2.i("CaptionVoiceController", "initAsrSdkReal : " + mLoadSpeechSdkStatus + ", isNetEnbale " + mNetEnable);
        // A speech SDK that is already up counts as initialized, which skips a second init.
        if (SpeechSdkInit.getSpeechSdkStatus()) {
            mLoadSpeechSdkStatus.setOnlineSdk(RecognizeConfig.MODE_INIT);
        }
        int sdkStatus = mLoadSpeechSdkStatus.getOnlineSdk();
        // Example: on the first call the SDK stage is DEFAULT, so it becomes INITTING and
        // initSpeechSdk runs; a call during that init only logs. Once INIT, a recognizer that is
        // neither initializing nor initialized is reset to DEFAULT and created through
        // startWebRecognize.
        if (sdkStatus == RecognizeConfig.MODE_DEFAULT) {
            mLoadSpeechSdkStatus.setOnlineSdk(RecognizeConfig.MODE_INITTING);
            initSpeechSdk();
        } else if (sdkStatus == RecognizeConfig.MODE_INIT) {
            SpeechSdkInit.setSpeechSdkNet(mNetEnable);
            int statu = mLoadSpeechSdkStatus.getRecognize();
            if (statu != RecognizeConfig.MODE_INITTING) {
                if (mRecognize == null || !mRecognize.isInit()) {  //判断是否已经onsuccess
                    mLoadSpeechSdkStatus.setRecognize(RecognizeConfig.MODE_DEFAULT);
                    LogUtils2.d("CaptionVoiceController", "reset SpeechRecognizeInitStatus");
                }
            }
            if (mLoadSpeechSdkStatus.getRecognize() == RecognizeConfig.MODE_DEFAULT) {
                startWebRecognize();
            } else {
                LogUtils2.d("CaptionVoiceController", "online recognize is initializing or has callback!");
            }
        } else {
            LogUtils2.d("CaptionVoiceController", "online sdk is initializing!");
        }
    }

    private void initSpeechSdk() {
        LogUtils2.i("CaptionVoiceController", "initAsrSdk : " + mLoadSpeechSdkStatus + ", isNetEnbale " + mNetEnable);
        SpeechSdkParams sdkParams = buildSdkParams();
        // The success callback repeats the INIT branch of initAsrSdkIfReady but creates the
        // recognizer only when the network flag is set and offline mode is off; failure resets the
        // SDK stage so the next call retries.
        SpeechSdkInit.initSpeechSdk(AgentApplication.getApplication2(), sdkParams, new ISpeechSdkInitListener() {
            @Override
            public void onInitSuccess() {
                LogUtils2.i("CaptionVoiceController", "onInitSuccess mOfflineFlag" + mOfflineFlag
                        + ", " + mLoadSpeechSdkStatus);

                mLoadSpeechSdkStatus.setOnlineSdk(RecognizeConfig.MODE_INIT);
                SpeechSdkInit.setSpeechSdkNet(mNetEnable);
                int statu = mLoadSpeechSdkStatus.getRecognize();
                if (statu != RecognizeConfig.MODE_INITTING) {
                    if (mRecognize == null || !mRecognize.isInit()) {  //判断是否已经onsuccess
                        mLoadSpeechSdkStatus.setRecognize(RecognizeConfig.MODE_DEFAULT);
                        LogUtils2.d("CaptionVoiceController", "reset SpeechRecognizeInitStatus");
                    }
                }
                if (mNetEnable) {
                    if (mLoadSpeechSdkStatus.getRecognize() == RecognizeConfig.MODE_DEFAULT
                            && !mOfflineFlag) {
                        startWebRecognize();
                    }
                }

            }

            @Override
            public void onInitFailed(int code, String errorMsg) {
                LogUtils2.i("CaptionVoiceController", "onInitFailed code:" + code + " msg:" + errorMsg);

                mLoadSpeechSdkStatus.setOnlineSdk(RecognizeConfig.MODE_DEFAULT);
            }
        });
    }

    public void onScreenOn() {
        LogUtils2.i("CaptionVoiceController", "onScreenOff mRecognizeStatu:" + mRecoginzeStatu);
        // Stops recognition only if it is starting or running and remembers which, clearing
        // isForceChange so onEnd does not restart while the screen is off.
        if ((2 == mRecoginzeStatu) || (3 == mRecoginzeStatu)) {
            preScreenOnStatu = mRecoginzeStatu;
            isForceChange = false;
            stopRecognize();
        }
        if (mCaptionView != null) mCaptionView.applyCurrentSize();
    }

    public void onScreenUnlock() {
        LogUtils2.i("CaptionVoiceController", "onScreenUnlock preScreenOnStatu:" + preScreenOnStatu + "  mRecognizeStatu:" + mRecoginzeStatu);
        // isForceChange is set so that, if the earlier stop is still finishing, onEnd restarts the
        // session; if the recognizer is already idle, startRecognize starts it now.
        if ((2 == preScreenOnStatu) || (3 == preScreenOnStatu)) {
            preScreenOnStatu = 1;
            isForceChange = true;
            startRecognize();
        }
    }

    public void onNetChanged() {
        Context context = mContext;
        int type = NetworkUtils.getNetworkType(context);
        LogUtils2.i("CaptionVoiceController", "onNetChang CONNECTIVITY_ACTION : " + type);
        // Going offline only updates the status; a running session is left to end or fail on its
        // own.
        if (type != 1 && type != 2) {
            setOfflineMode(true);
            setStatus(242);
        } else {
            setOfflineMode(false);
            // Restarts only when idle or stopping, so an active session is not interrupted when
            // the network returns.
            if (canRecognize()) {
                setStatus(0);
                startRecognize();
            }
        }
    }

    private void startWebRecognize() {
        // Marked INITTING before the recognizer is created, so initAsrSdkIfReady and the SDK
        // callback do not create a second one meanwhile.
        mLoadSpeechSdkStatus.setRecognize(RecognizeConfig.MODE_INITTING);
        createWebApi();
    }

    private void createWebApi() {
        LogUtils2.d("CaptionVoiceController", "create web api");
        if (mRecognize != null) {
            // Any old engine is destroyed before replacement so one engine holds the listeners.
            mRecognize.destroyEngine();
        }
        Bundle initParams = new Bundle();
        initParams.putInt("params_key_engine_type", 2);
        initParams.putBoolean("params_key_new_appid", true);
        mRecognize = Recognizer.Creator.createRecognizer(initParams, mInitListener);
        // If the init listener has already marked the recognizer ready by the time creation
        // returns, recognition starts here.
        if (mLoadSpeechSdkStatus.getRecognize() == RecognizeConfig.MODE_INIT) {
            startRecognize();
        }
    }

    public void destroyRecognizer() {
        if (mRecognize != null) {
            mRecognize.destroyEngine();
            mRecognize = null;
        }
    }

    /**
     * Stops and releases the recorder, destroys the recognizer and the global speech SDK, resets
     * the game audio parameter to 0, and detaches the view callbacks and the playback callback.
     */
    public void closeCaption() {
        if (mRecord != null) {
            if (mRecord.isStartRecord()) {
                mRecord.stopRecord();
            }
            mRecord.release();
            mRecord.releaseSource();
        }
        destroyRecognizer();

        SpeechSdkInit.destorySDK();
        changeAiCaptionGame(0);
        if (mCaptionView != null) mCaptionView.removeAllCallbacks();
        if (mAudioMng != null) mAudioMng.unregisterPlaybackCallback(mAudioCallback);
    }

    public void onDestroy() {
        LogUtils2.i("CaptionVoiceController", "onDestroy mResultIntent: " + mResultIntent);
        // Set first so that posted onConfigLoaded runs, retries and startRecognize calls bail out
        // during teardown.
        mDestroyed = true;
        unregisterPrefListener();
        if (mInitDisposable != null && !mInitDisposable.isDisposed()) {
            mInitDisposable.dispose();
            mInitDisposable = null;
        }
        // Reported before closeCaption so the session duration and config are still available.
        reportCaptionUsage();
        closeCaption();
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
            // quitSafely lets already-due messages on the recorder thread finish before the looper
            // stops.
            mWorkHandler.getLooper().quitSafely();
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        if (mAppsLabel != null) {
            mAppsLabel.clear();
        }
        if (mAudioContents != null) mAudioContents.clear();
        if (mWhiteContents != null) mWhiteContents.clear();
        if (mGameWhiteList != null) mGameWhiteList.clear();
        if (mVOIPList != null) mVOIPList.clear();
        if (mWhiteComponent != null) mWhiteComponent.clear();
        if (mVOIPUids != null) mVOIPUids.clear();
        mAudioCallback = null;
        if (mMainHandler != null && mGameRunnable != null) {
            mMainHandler.removeCallbacks(mGameRunnable);
        }
        mGameRunnable = null;
        if (mPlaybackDisposable != null && !mPlaybackDisposable.isDisposed()) {
            mPlaybackDisposable.dispose();
            mPlaybackDisposable = null;
        }
        if (mCaptionConfig != null) {
            mCaptionConfig.clearLists();
        }
        mWorkListener = null;
        mCaptionView = null;
        mRecord = null;
    }

    private SpeechSdkParams buildSdkParams() {
        // Device identity is built once per controller. The first run reads system ids and saves
        // them as JSON under "product_info_file"/"product_info_detail"; later runs parse that JSON
        // into SdkDeviceInfo instead of querying the system again.
        if (mSdkParams == null) {
            mSdkParams = new SpeechSdkParams();
            mSdkParams.businessName = "normal";
            String jsonInfo = (String) AgentPreferences.getValue("product_info_file", "product_info_detail", "");
            Gson gson = new Gson();
            String vaid;
            String imei;
            mSdkParams.versionCode = "" + DeviceInfo.getAppVersionCode(AgentApplication.getContext());
            mSdkParams.productVersion = FtBuild.getProductVersion();
            if (TextUtils.isEmpty(jsonInfo)) {
                vaid = IdProvider.getVaid();
                // On Android Q or later, an available VAID replaces the IMEI, which is left empty;
                // before Q an empty IMEI is replaced with a fixed fallback.
                if (SpecialStateBaseUtil.isAndroidQOrLater() && !TextUtils.isEmpty(vaid)) {
                    imei = "";
                } else {
                    imei = ImeiProvider.getImei();
                }
                if (!SpecialStateBaseUtil.isAndroidQOrLater() && TextUtils.isEmpty(imei)) {
                    imei = "012345678987654";
                }
                mSdkParams.newAppId = "";
                mSdkParams.vaid = vaid;
                mSdkParams.onlyId = imei;
                mSdkParams.property = SystemPropertyUtil.getProperty("ro.product.model", "unknown");
                mSdkParams.productName = FtBuild.getProductName();
                mSdkParams.pkgName = AgentApplication.getApplication2().getPackageName();


                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("vaid", vaid);
                infoMap.put("imei", imei);
                infoMap.put("property", mSdkParams.property);
                infoMap.put("product_name", mSdkParams.productName);
                infoMap.put("pkg", mSdkParams.pkgName);

                AgentPreferences.putValue("product_info_file", "product_info_detail", gson.toJson(infoMap));
                LogUtils2.i("CaptionVoiceController", "get info from sys");
            } else {
                SdkDeviceInfo deviceInfo = gson.fromJson(jsonInfo, SdkDeviceInfo.class);
                vaid = deviceInfo.getVaid();
                imei = deviceInfo.getImei();
                mSdkParams.vaid = vaid;
                mSdkParams.onlyId = imei;
                mSdkParams.property = deviceInfo.getProperty();
                mSdkParams.productName = deviceInfo.getProductName();
                mSdkParams.pkgName = deviceInfo.getPkgName();
                LogUtils2.i("CaptionVoiceController", "get info from json");
            }
        }
        // These fields are refreshed on every call, so a later init uses the current network flag
        // even when the identity is cached.
        mSdkParams.isNetEnable = mNetEnable;
        mSdkParams.connPoolKeepTime = 0L;
        mSdkParams.intervalTime = 30000L;
        return mSdkParams;
    }

    void setOfflineMode(boolean isOffline) {
        mOfflineFlag = isOffline;
    }

    private void startRecord() {
        // A recorder is created only when none exists, so repeated starts reuse the current one.
        if (mRecord == null) {
            createRecorder();
        }
        if (mRecord != null) {
            mRecord.startRecord();
        }
    }

    private void createRecorder() {
        // Without a projection result, the empty activity is launched to obtain it and no recorder
        // is built now; the result arrives later through setResultIntent and restartRecord.
        if (mResultIntent == null) {
            startCaptionEmptyActivity();
        }
        if (mResultIntent != null) {
            if (mRecord == null) {
                // The recorder receives the live mVOIPUids set as its exclusion list, and VOIP
                // capture is treated as supported when no config is loaded.
                mRecord = new CaptionRecorder(mContext, 16000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        mCaptionConfig == null || mCaptionConfig.supportVoip,
                        mVOIPUids, mRecorderListener, mWorkHandler,
                        createMediaProjection(mResultIntent));
            }
        }
    }

    public void setResultIntent(Intent resultIntent) {
        mResultIntent = resultIntent;
    }

    public void restartRecord() {
        // Does nothing until a projection result has been supplied.
        if (mResultIntent != null) {
            startRecord();
        }
    }

    private void startCaptionEmptyActivity() {
        Intent intent = new Intent(mContext, CaptionEmptyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(AgentApplication.getApplication2(), intent);
    }

    private void filterAudioPlayback(List<AudioPlaybackConfiguration> configs) {
        if (mAudioMng == null) {
            return;
        }
        // All derived state is reset before the early returns, so with VOIP unsupported or
        // activity flags unavailable, the mode is 0 and no UIDs are excluded.
        mIsWhiteGame = false;
        mAudioContents.clear();
        mWhiteContents.clear();
        mVOIPUids.clear();
        mCurRecognizeConfigMode = 0;
        if (mCaptionConfig != null && !mCaptionConfig.supportVoip) { // 直接不允許 voip 录制 则不存在 mVOIPUids 影响
            LogUtils2.i("CaptionVoiceController", "filteBlackUid NO supportVOIP");
            return;
        }
        if (!ActivityFlagUtil.isSupported()) {
            return;
        }
        StringBuilder sbPkg = new StringBuilder();
        StringBuilder sbAppName = new StringBuilder();
        for (AudioPlaybackConfiguration configuration : configs) {
            if (configuration == null) continue;

            int etate = mAudioMng.getPlayerState(configuration);
            // 2：正在播放
            if (2 == etate) {
                PackageManager pm = AgentApplication.getContext().getPackageManager();
                int uid = mAudioMng.getClientUid(configuration);
                String pkg = CaptionSupportChecker.getPackageNameByUid(pm, uid);
                String appName = CaptionSupportChecker.getAppNameByPackage(pm, pkg);
                // Package and app names of playing players are joined with "^" for a one-time
                // report, e.g. "a.pkg^b.pkg".
                if (mNeedReport) {
                    if (sbPkg.length() > 0) {
                        sbPkg.append("^");
                        sbPkg.append(pkg);

                        sbAppName.append("^");
                        sbAppName.append(appName);
                    } else {
                        sbPkg.append(pkg);
                        sbAppName.append(appName);
                    }
                }

                // 包名检查
                AudioAttributes attrs = configuration.getAudioAttributes();
                // Players with sonification content are skipped entirely, so short sounds never
                // change the lists or the mode.
                if (attrs != null && AudioAttributes.CONTENT_TYPE_SONIFICATION != attrs.getContentType()) {  //如果是提示音，直接不需要显示
                    // 判定属于哪一个PLAYER
                    int usage = configuration.getAudioAttributes().getUsage();
                    // A whitelisted game sets the white-game flag and a mode but is not added to
                    // any list. Once the mode is 2, later games cannot lower it, and a null top
                    // component leaves the mode as it was.
                    if (mGameWhiteList.contains(pkg)) {
                        mIsWhiteGame = true;
                        if (mCurRecognizeConfigMode != 2) {
                            ComponentName component = AppStateUtils.getTopComponent(mContext);
                            if (component != null) {
                                if (TextUtils.equals(component.getPackageName(), pkg)) {
                                    String className = component.flattenToString();
                                    if (mWhiteComponent.contains(className)) {
                                        mCurRecognizeConfigMode = 0;
                                    } else {
                                        mCurRecognizeConfigMode = 1;
                                    }
                                } else {
                                    mCurRecognizeConfigMode = 2;
                                }
                            }
                        }
                        LogUtils2.i("CaptionVoiceController", "IS GAME OF WHITE PLAYER, Continue!!! " + mCurRecognizeConfigMode);
                        continue;
                    }
                    // Voice-communication players go to mWhiteContents. A package in the VOIP list
                    // forces mode 2; any other has its UID excluded from capture. Example: an
                    // unlisted meeting app with UID 10123 adds 10123 to mVOIPUids, while a music
                    // player goes to mAudioContents.
                    if (AudioAttributes.USAGE_VOICE_COMMUNICATION == usage) {
                        mWhiteContents.add(configuration);
                        boolean isWhitePkg = mVOIPList.contains(pkg);
                        LogUtils2.i("CaptionVoiceController", "USAGE_VOICE_COMMUNICATION PKG:" + pkg + " " + isWhitePkg);
                        if (isWhitePkg) {
                            mIsWhiteGame = true;
                            mCurRecognizeConfigMode = 2;
                        } else {
                            mVOIPUids.add(uid);
                        }
                    } else {
                        mAudioContents.add(configuration);
                    }
                }
            }
        }

        // Sent at most once per controller, and only when at least one playing app was seen.
        if (mNeedReport && sbPkg.length() > 0 && sbAppName.length() > 0) {
            mNeedReport = false;
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("pkg", sbPkg.substring(0));
            eventMap.put("app_name", sbAppName.toString());
            eventMap.put("source", getAudioSource());
            DataReportUtil.getInstance().scheduleEventReport("126|001|380|032", eventMap);
        }
    }

    /**
     * Duration is the time since the last report or since initController. Example: a report 90000
     * ms after start sends "90000", then the timer moves to now so the next report counts from
     * here.
     */
    private void reportCaptionUsage() {
        if (mCaptionConfig != null) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("font", String.valueOf(mCaptionConfig.fontSize));
            eventMap.put("language", CaptionTextHelper.getLanguageIndex(mCaptionConfig.captionLanguage));
            eventMap.put("float", "1");
            long sessionTime = System.currentTimeMillis();
            eventMap.put("duration", String.valueOf(sessionTime - mSessionStartTime));
            mSessionStartTime = sessionTime;
            DataReportUtil.getInstance().scheduleEventReport("126|001|381|032", eventMap);
        }
    }

    private void showVoipTips() {
        // Acts only while starting or running. Status 244 is shown during a call, or when VOIP
        // players were excluded and nothing ordinary is playing; if music is also playing, status
        // 0 is shown.
        if (3 == mRecoginzeStatu || 2 == mRecoginzeStatu) {
            if (misInCall || (!CollectionUtils.isEmpty(mVOIPUids) && CollectionUtils.isEmpty(mAudioContents))) {
                LogUtils2.i("CaptionVoiceController", "showVOIPTips STATUS_VOIP_ERROR");
                setStatus(244);
            } else {
                LogUtils2.i("CaptionVoiceController", "showVOIPTips STATUS_RECORD");
                setStatus(0);
            }
        } else {
            LogUtils2.i("CaptionVoiceController", "showVOIPTips NO change");
        }
    }

    public void onCallStateChanged(boolean inCall) {
        misInCall = inCall;
        // A call stops recognition. When the call ends and the recognizer is idle or stopping, it
        // restarts if online, otherwise it shows the offline status 242.
        if (misInCall) {
            setStatus(244);
            stopRecognize();
        } else if (canRecognize()) {
            Context context = mContext;
            int type = NetworkUtils.getNetworkType(context);
            if (type != 1 && type != 2) {
                setStatus(242);
            } else {
                setStatus(0);
                startRecognize();
            }
        } else {
            setStatus(0);
        }
    }

    public void setStatus(int status) {
        // The view is touched only on the main thread; other threads post the update to the main
        // handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (mCaptionView != null) mCaptionView.setStatus(status);
        } else {
            mMainHandler.post(() -> updateStatusView(status));
        }
    }

    private void updateStatusView(int status) {
        if (mCaptionView != null) mCaptionView.setStatus(status);
    }

    private MediaProjection createMediaProjection(Intent resultIntent) {
        // The stored permission result is used with RESULT_OK to obtain the projection that
        // CaptionRecorder captures from.
        return resultIntent == null ? null
                : ((MediaProjectionManager) mContext.getSystemService(
                Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(Activity.RESULT_OK, resultIntent);
    }

    private void registerPlaybackCallback() {
        // Registered once per controller. Each change removes the pending dispatch and posts a new
        // one 200 ms later, so a burst of changes within 200 ms results in one filter run with the
        // last list.
        if (mAudioCallback == null) {
            mAudioCallback = new AudioManager.AudioPlaybackCallback() {
                @Override
                public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
                    if (mMainHandler != null) {
                        if (mGameRunnable != null) {
                            mMainHandler.removeCallbacks(mGameRunnable);
                        }
                        mGameRunnable = () -> dispatchConfigs(configs);
                        mMainHandler.postDelayed(mGameRunnable, 200);
                    }
                }

                private void dispatchConfigs(List<AudioPlaybackConfiguration> configs) {
                    scheduleFilter(configs);
                }
            };
            // A null handler makes AudioManager deliver the callbacks on the main looper, where
            // mGameRunnable is also handled.
            mAudioMng.registerPlaybackCallback(mAudioCallback, null);
        }
    }

    private void showGameTips() {
        LogUtils2.i("CaptionVoiceController", "showGameTips isWhiteGame:" + mIsWhiteGame
                + "  isGamePriConfirm:" + mIsGamePirConfirm + "  isShowingGameVIOP:" + mIsShowingGamePirTips);
        // Tips appear only for a whitelisted game, and not again while already shown or once
        // confirmed.
        if (!mIsWhiteGame) {
            return;
        }
        if (mIsGamePirConfirm || mIsShowingGamePirTips) {
            return;
        }
        mIsGamePirConfirm = (boolean) AgentPreferences.getValue("caption_pref", "caption_privacy_game", false);
        if (null != mWorkListener) {
            // Work code 1 asks the listener to show the game privacy tip; it is sent from the main
            // thread, posting there if needed.
            if (!mIsGamePirConfirm) {
                mIsShowingGamePirTips = true;
                LogUtils2.d("CaptionVoiceController", "showGameTips ing:" + mWorkListener);
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    if (mCaptionView != null) mCaptionView.isPortrait();
                    if (mWorkListener != null) {
                        mWorkListener.onWork(1, null);
                    }
                } else {
                    mMainHandler.post(() -> showGameTipsOnMain());
                }
            }
        }
    }

    private void showGameTipsOnMain() {
        if (mCaptionView != null) mCaptionView.isPortrait();
        if (mWorkListener != null) {
            mWorkListener.onWork(1, null);
        }
    }

    /**
     * 设置音频参数 AiCaptionGameOn
     */
    private void changeAiCaptionGame(int param) {
        // Does nothing before the background init has created mAudioMng, so the call made early in
        // startRecognize can be a no-op.
        if (mAudioMng != null) {
            String audioParam = "AiCaptionGameOn=" + param;
            LogUtils2.i("CaptionVoiceController", "changeAiCaptionGame " + audioParam);
            mAudioMng.setAudioParameters(audioParam);
        }
    }

    private void scheduleFilter(List<AudioPlaybackConfiguration> configs) {
        // The previous filter task is disposed so a superseded list is not filtered if that task
        // has not run yet.
        if (mPlaybackDisposable != null && !mPlaybackDisposable.isDisposed()) {
            mPlaybackDisposable.dispose();
        }

        mPlaybackDisposable = TaskExecutor.getInstance().scheduleOnAsync(() -> onPlaybackChanged(configs));
    }

    private void onPlaybackChanged(List<AudioPlaybackConfiguration> configs) {
        // Filtering runs on the async task; the UID comparison and any recorder restart are then
        // posted back to the main thread.
        filterAudioPlayback(configs);
        mMainHandler.post(() -> refreshAfterFilter());
    }

    private void refreshAfterFilter() {
        checkExcludeUids();
    }

    private void checkExcludeUids() {
        showGameTips();
        changeAiCaptionGame(mCurRecognizeConfigMode);
        boolean hasChange = false;
        // Without a recorder there is nothing to restart, and the VOIP status is not updated
        // either.
        if (mRecord != null) {
            int[] uids = mRecord.getExcludeUids();
            int size = (uids != null) ? uids.length : 0;
            int size2 = (mVOIPUids != null) ? mVOIPUids.size() : 0;
            // Example: recorder excludes [10123] and the set is {10123}, so there is no change; if
            // the set becomes {10123, 10200}, the sizes differ and the recorder is rebuilt.
            hasChange = (size != size2);
            if (!hasChange) {
                if (size > 0) {
                    for (int pid : uids) {
                        if (!mVOIPUids.contains(pid)) {
                            hasChange = true;
                            break;
                        }
                    }
                }
            }
            showVoipTips();
            if (hasChange) {
                // The recorder is rebuilt, and restarted only if it was recording, so the new one
                // picks up the current exclusion set.
                boolean needStart = mRecord.isStartRecord();
                resetRecord();
                if (needStart) {
                    startRecord();
                }
            }
        }
    }

    private void resetRecord() {
        if (mRecord != null) {
            LogUtils2.i("CaptionVoiceController", "resetRecord mRecordStatu:" + mRecordStatu);
            // The listener is detached before release and the status is forced to 4 here, so
            // canStartRecognize does not wait on a callback from the released recorder.
            mRecord.unRigistRecorderListener();
            mRecordStatu = 4;
            mRecord.release();
            mRecord.releaseSource();
            mRecord = null;
        }
    }

    private void handleRecognizeError(int statu, boolean isRecording) {
        // Example: server error 15104 while recording shows status 243 with no retry. Any other
        // error while online, with no forced change and mRetryCount below 2, posts a retry 400 ms
        // later; the retry runs only if the recognizer is idle or stopping and the controller is
        // still online.
        if (isRecording) {
            resetRecord();
        }
        mRecoginzeStatu = 1;
        // Offline errors only reset state; onNetChanged restarts recognition when the network
        // returns.
        if (mOfflineFlag) {
            return;
        }
        final int SERVER_ERROR = 15104;
        if (statu == SERVER_ERROR && isRecording) {
            setStatus(243);
        } else {
            if (mOfflineFlag || isForceChange || mRetryCount >= MAX_RETRY) {
                setStatus(241);
            } else {
                if (mRetryRunnable == null) {
                    mRetryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (canRecognize() && !mOfflineFlag && !isForceChange) {
                                mRetryCount++;
                                startRecognize();
                            }
                        }
                    };
                }
                // Removing before posting keeps a single pending retry if errors arrive close
                // together.
                mMainHandler.removeCallbacks(mRetryRunnable);
                mMainHandler.postDelayed(mRetryRunnable, 400);
            }

        }
    }

    /**
     * 加载白名单游戏PKG
     */
    private void loadWhitePackages() {
        // Sets are cleared first so a reload does not keep old entries; with VOIP unsupported all
        // three stay empty, which also prevents game detection.
        mGameWhiteList.clear();
        mVOIPList.clear();
        mWhiteComponent.clear();
        if (mCaptionConfig == null || !mCaptionConfig.supportVoip) {
            return;
        }
        // voipList fills the game whitelist, meetList the VOIP list and gameLiveList the component
        // list; empty entries are skipped.
        List<String> whiteList = mCaptionConfig.voipList;
        if (!CollectionUtils.isEmpty(whiteList)) {
            for (String pkg : whiteList) {
                LogUtils2.i("CaptionVoiceController", "whitePKG1: " + pkg);
                if (!TextUtils.isEmpty(pkg)) {
                    mGameWhiteList.add(pkg);
                }
            }
        }
        List<String> voipList = mCaptionConfig.meetList;
        if (!CollectionUtils.isEmpty(voipList)) {
            for (String pkg : voipList) {
                LogUtils2.i("CaptionVoiceController", "whitePKG2: " + pkg);
                if (!TextUtils.isEmpty(pkg)) {
                    mVOIPList.add(pkg);
                }
            }
        }
        List<String> componentList = mCaptionConfig.gameLiveList;
        if (!CollectionUtils.isEmpty(componentList)) {
            for (String pkg : componentList) {
                LogUtils2.i("CaptionVoiceController", "whitePKG3: " + pkg);
                if (!TextUtils.isEmpty(pkg)) {
                    mWhiteComponent.add(pkg);
                }
            }
        }
    }

    private void setAiCaptionStatus() {
        // Sets the "ai_caption_status" audio feature with a null value through AudioFeatures.
        AudioFeatures af = new AudioFeatures(mContext, null, null);
        String val = "ai_caption_status";

        af.setAudioFeature(val, null);
    }

    /**
     * 录音权限出错--字幕被占用
     */
    private void handleRecordError(int recordError) {
        LogUtils2.i("CaptionVoiceController", "handleRecordError:" + recordError);
        // The toast and the work code 2 ending the session are posted to the main handler, while
        // the recognizer stop is issued on the calling thread.
        mMainHandler.post(() -> showOccupiedToast());
        stopRecognize();
        mMainHandler.post(() -> notifyRecordEnded());
    }

    private static void showOccupiedToast() {
        ToastUtils.showToast(BaseApplication.Companion.getApplication(), com.vivo.agent.R.string.caption_occupy, Toast.LENGTH_LONG);
    }

    private void notifyRecordEnded() {
        if (mWorkListener != null) {
            mWorkListener.onWork(2, null);
        }
    }

    private boolean canRecognize() {
        // Wider than canStartRecognize: it accepts a stopping recognizer and ignores the recorder,
        // so callers can go ahead and let startRecognize apply the strict check.
        return mRecoginzeStatu == 1 || mRecoginzeStatu == 4;
    }

    private String getAudioSource() {
        // Example: a service started from 1 reports "setting", from 3 "systemui_shortcut", from 5
        // "5"; 0 or a context that is not the service reports "query".
        String src = "query";
        if (mContext instanceof CaptionVoiceService) {
            int startFrom = ((CaptionVoiceService) mContext).getStartFrom();
            if (1 == startFrom) {
                src = "setting";
            } else if (3 == startFrom) {
                src = "systemui_shortcut";
            } else if (0 != startFrom) {
                src = String.valueOf(startFrom);
            }
        }
        return src;
    }

    private void registerPrefListener() {
        SharedPreferences prefs = mContext.getSharedPreferences("caption_pref",
                Context.MODE_PRIVATE);
        // The listener is kept in a field because SharedPreferences holds listeners weakly, and
        // unregisterPrefListener must pass the same instance.
        prefs.registerOnSharedPreferenceChangeListener(mPrefListener);
    }

    private void unregisterPrefListener() {
        SharedPreferences prefs = mContext.getSharedPreferences("caption_pref",
                Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(mPrefListener);
    }

}
