/*
 * Runs a bound service that drives speech recognition and text-to-speech for clients that call
 * SpeechBinder, and hands results back through the AsrListener, SpeechStateListener and
 * DataReportListener set on it. Setup runs in two stages queued on the main-thread handler and
 * tracked by InitStatus: first the speech SDK (online status), then one recognizer engine, ym on
 * tablets and web API elsewhere (recognize status). startRecognize chooses an engine, audio format
 * and parameters and stores them in shared fields; the engine listener and the work-thread start
 * and stop tasks read those fields later, and with an external recorder the engine start may wait
 * until the recorder reports ready. Alongside this, broadcast, contact and privacy events schedule
 * app and contact hotword uploads and keep the network, log and save-consent settings in step.
 */
package com.vivo.agent.speech;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.FtBuild;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.vivo.agent.AgentFlags;
import com.vivo.agent.R;
import com.vivo.agent.TraceLog;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.asr.ISpeechSdkInitListener;
import com.vivo.agent.asr.SpeechSdkInit;
import com.vivo.agent.asr.audio.BaseExtAudioRecorder;
import com.vivo.agent.asr.audio.ExtAudioRecorderListener;
import com.vivo.agent.asr.audio.impl.recorder.DuplexRecorder;
import com.vivo.agent.asr.audio.impl.recorder.TwsAOVExtAudioRecorder;
import com.vivo.agent.asr.constants.RecognizeConstants;
import com.vivo.agent.asr.recognizeprocess.AsrInformation;
import com.vivo.agent.asr.recognizeprocess.IAsrInitListener;
import com.vivo.agent.asr.recognizeprocess.IAsrRecognizeListener;
import com.vivo.agent.asr.recognizeprocess.NluInformation;
import com.vivo.agent.asr.recognizeprocess.Recognizer;
import com.vivo.agent.asr.utils.SpeechSdkParams;
import com.vivo.agent.autotest.SystemProperties2;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.device.IdProvider;
import com.vivo.agent.base.device.ImeiProvider;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.base.web.report.WebEventConfig;
import com.vivo.agent.base.web.report.WebEventListener;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.privacy.PrivacyListener;
import com.vivo.agent.privacy.PrivacyManager;
import com.vivo.agent.privacy.PrivacyMarker;
import com.vivo.agent.receiver.PropertiesReceiver;
import com.vivo.agent.service.audio.AudioFocusManager;
import com.vivo.agent.speech.sync.AppUploader;
import com.vivo.agent.speech.sync.ContactSlotCache;
import com.vivo.agent.speech.sync.DisposableHolder;
import com.vivo.agent.speech.sync.HotwordUploader;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AppStateUtils;
import com.vivo.agent.util.LightUtil;
import com.vivo.agent.util.LogUtils2;
import vivo.app.report.ReportBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SmartVoiceService extends Service {
    private static final String TAG = "SmartVoiceService";
    /**
     * Holds the id returned by LightUtil.startLight when recording starts, so onRecordEnd can stop
     * that same light; -1 until a light has been started.
     */
    public static int savedAudioMode = -1;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not alive.
     */
    private static SmartVoiceService instance;
    private BroadcastReceiver packageReceiver = null;
    /**
     * What-codes for mainHandler. msgStartRecognize is the code the handler turns into an
     * AppUploader upload of a changed package; every sender removes pending copies of a code
     * before sending, so a burst of requests collapses to one message.
     */
    private final int msgStartRecognize = 0;
    private final int msgUploadHotwords = 3;
    private final int msgUpdateContacts = 4;
    private final int msgInitEngine = 5;
    private final int msgRecognizeInit = 6;

    /**
     * Guards creation, replacement and readiness checks of ymRecognizer and webRecognizer, so a
     * readiness check never sees a recognizer while it is being replaced.
     */
    private final Object lock = new Object();
    /**
     * True while the engine reports through event 5009 that it runs offline, and cleared at each
     * startRecognize; it turns result type 2 into 3 and sets the offline flag of AsrOutput.
     */
    private AtomicBoolean offlineEngine = new AtomicBoolean(false);
    /**
     * Whether the speech SDK may use the network; set in onCreate from the privacy dialogs, by
     * setNetworkAndInit and by enableSdkNetwork. SDK init, package uploads, save-setting requests
     * and the lazy re-init in stop and cancel all check it.
     */
    private volatile boolean netEnabled = false;
    /**
     * Gates every contact and hotword upload path: uploadHotwords, the msgUploadHotwords handler
     * and updateHotwordsAndContacts all return early while it is false.
     */
    private volatile boolean hotwordUploadEnabled = false;
    private Recognizer ymRecognizer;
    private Recognizer webRecognizer;
    /**
     * Engine of the running session, set by createYmRecognizer and by each startRecognize branch,
     * then read by stop, cancel, feed and the external-audio path; null until one of those has
     * run.
     */
    private Recognizer currentRecognizer;
    private AppUploader hotwordUpload;
    private HotwordUploader contactUploadTask;
    /**
     * Maps ASR text to its replacement for final results; it is concurrent because
     * loadReplaceWords fills it on a TaskExecutor thread while result callbacks read it.
     */
    private Map<String, String> replaceWords = new ConcurrentHashMap<>();
    private ContactSlotCache contactUploader;
    private SpeechSdkParams sdkParams;
    private TtsPlayer ttsPlayer;
    private UpdateSlotHandler hotwordManager = new UpdateSlotHandler();
    private ContentObserver contactObserver;
    /**
     * Reset to false by each startRecognize, so only the first ASR result of a session sends the
     * first-result latency report.
     */
    private boolean asrResultSent = false;
    /**
     * Time of the last onSpeechStart in milliseconds; 0 means no speech start has been seen, which
     * suppresses the latency report.
     */
    private long speechStartTime = 0;
    private BaseExtAudioRecorder extRecorder;
    /**
     * True from a startRecognize that passed key_ext_record_type until the session ends, stops or
     * fails; it makes onReceiveAudio feed recorder audio into the engine and marks the duplex
     * state for TTS and focus handling.
     */
    private volatile boolean extRecording = false;
    /**
     * True while the engine start is deferred because the external recorder was not ready;
     * recorder status 1 then starts it at once, otherwise the 5000 ms fallback does.
     */
    private volatile boolean pendingRecognizeStart = false;
    /**
     * Set when the connection type is 2 at startRecognize; the first ASR result after that
     * releases the TTS pre-connection once and clears the flag.
     */
    private volatile boolean preConnect;
    /**
     * Filled in by getSdkParams, so that must run before createYmRecognizer and startRecognize
     * read it; it selects the ym app id and the ym audio setup.
     */
    private boolean useNewAppId = false;
    private boolean offlineFlag = false;
    /**
     * Makes the replace-word and local TTS file loading in startRecognize run only on the first
     * call.
     */
    private boolean bindInitDone = false;
    /**
     * Engine picked by the last startRecognize, 2 for the web branch and 0 for the ym branch, and
     * returned by getEngineMode.
     */
    private int engineMode = 2;
    private int sampleRate = 16000;
    /**
     * Built by the last startRecognize and sent to the client in onRecordStart, so it describes
     * the session that is being recorded.
     */
    private AudioFormat audioFormat;
    /**
     * Parameters of the last startRecognize, kept for startRecognizeTask when the engine start is
     * deferred to the work thread.
     */
    private Bundle recognizeParams;
    /**
     * Created in onCreate before anything can read it; volatile because binder calls, engine
     * callbacks and the main handler all read and change its two states.
     */
    private volatile InitStatus initStatus;
    /**
     * hotwordHost is read from a system property on the first web hotword update and then reused;
     * the flag records that the read happened, even when it returned the empty default.
     */
    private boolean hotwordHostLoaded = false;
    private String hotwordHost;

    private AsrListener recognizeCallback;
    private SpeechStateListener ttsCallback;
    private DataReportListener reportListener;
    private PrivacyMarker privacyCallback;

    /**
     * Current consent for the SDK to save data, loaded from preferences in onCreate and changed
     * only through saveListener; updateSaveEnable compares against it to skip needless requests.
     */
    private boolean saveEnabled;

    /**
     * Receives the outcome of SpeechSdkInit.setSaveEnable. On success the value is adopted and
     * persisted; on failure the opposite of the reported value is kept in memory only, so a failed
     * request to disable leaves saveEnabled true.
     */
    private SpeechSdkInit.OnServerSaveListener saveListener = new SpeechSdkInit.OnServerSaveListener() {
        @Override
        public void onSaveResult(boolean is, boolean value) {
            LogUtils2.d(TAG, "save result " + is + " enable " + value);
            if (is) {
                saveEnabled = value;
                storeSaveEnable(value);
            } else {
                saveEnabled = !value;
            }
        }
    };

    /**
     * mainHandler runs on the main looper and serialises the init, upload and contact messages;
     * workHandler runs on its own thread and owns the deferred engine start and the 2000 ms
     * external-recorder stop.
     */
    private Handler mainHandler;
    private HandlerThread workThread;
    private Handler workHandler;

    private DisposableHolder speechTask;

    /**
     * Handles recognizer init results. A success counts only when the other engine's check passes;
     * isYmEngineReady is true off tablets and isWebEngineReady is true on tablets, so type 0 on a
     * tablet and type 2 elsewhere pass. The status then moves to INITED, the client is told once,
     * online TTS is created and a hotword upload is queued.
     */
    private IAsrInitListener asrInitListener = new IAsrInitListener() {
        @Override
        public void onSuccess(final int engineType) {
            LogUtils2.d(TAG, "asr init success " + engineType);
            if (engineType == 0 && isWebEngineReady() || engineType == 2 && isYmEngineReady()) {
                // The status is raised only when it is below INITED, so an INIT_CALLBACK state,
                // which means the client was already told, is neither lowered nor reported twice.
                if (initStatus.getRecognizeStatus() < InitStatus.INITED) {
                    initStatus.setRecognizeStatus(InitStatus.INITED);
                    reportRecognizeInited(true);
                }
                startTts();
                uploadHotwords();
            }
        }

        @Override
        public void onFail(final int engineType, final int what, final String message) {
            LogUtils2.e(TAG, "onInitAsr error ,engine type is : " + engineType + "code is " + what + " ; " + message);
            // Back to IDLE, so the next initAsrSdkReal, network change or enableSdkNetwork queues
            // recognizer init again.
            initStatus.setRecognizeStatus(InitStatus.IDLE);
            new ReportBuilder(10063, AppVersionUtils.getVersionName(AgentApplication.getAppContext()), 4, 1)
                    .setPackageName("com.vivo.agent").setProcessName("com.vivo.agent").setSubType("10063_14")
                    .setDetail("10063_14_" + what)
                    .setExtra(1, engineType + "")
                    .commit();
        }
    };

    /**
     * Off tablets no ym engine is created, so this returns true and readiness depends on the web
     * engine alone; on tablets it needs a created and initialised ymRecognizer.
     */
    private boolean isYmEngineReady() {
        if (!DeviceUtils.isTablet()) {
            return true;
        }
        synchronized (lock) {
            return ymRecognizer != null && ymRecognizer.isInit();
        }
    }

    /**
     * Counterpart of isYmEngineReady: true on tablets, which create no web engine, and otherwise a
     * created and initialised webRecognizer. Example: on a phone whose web engine has not finished
     * init, isYmEngineReady() && isWebEngineReady() is false, which is what triggers the re-init
     * checks.
     */
    private boolean isWebEngineReady() {
        synchronized (lock) {
            return DeviceUtils.isTablet() || (webRecognizer != null && webRecognizer.isInit());
        }
    }

    /**
     * Entry point of the init chain, run from the msgInitEngine message. IDLE starts async SDK
     * init. INITED pushes the network flag, resets a recognize status whose engine is not ready,
     * and then queues recognizer init, reports readiness or does nothing. INITIALIZING only logs.
     */
    public void initAsrSdkReal(final SpeechErrorListener errorListener) {
        LogUtils2.i(TAG, "initAsrSdkReal : " + initStatus + ", isNetEnbale " + netEnabled);
        // The SDK keeps its own global state; if it is already up, the online status is marked
        // INITED so it is not initialised a second time.
        if (SpeechSdkInit.getSpeechSdkStatus()) {
            initStatus.setOnlineStatus(InitStatus.INITED);
        }
        if (initStatus.getOnlineStatus() == InitStatus.IDLE) {
            initStatus.setOnlineStatus(InitStatus.INITIALIZING);
            try {
                // The TTS player is created here only when offline models are supported; otherwise
                // startTts creates it after a recognizer init succeeds.
                if (ModelManager.getInstance(AgentApplication.getAppContext()).isOfflineSupported()) {
                    initTtsPlayer();
                }
                initAsrSdk(errorListener);
            } catch (Exception e) {
                LogUtils2.e(TAG, "initAsr", e);
            }
            // Offline status changes reported by ModelManager are only logged.
            ModelManager.getInstance(AgentApplication.getAppContext())
                    .setOfflineStatusListener(offline -> onOfflineStatusChanged(offline));
        } else if (initStatus.getOnlineStatus() == InitStatus.INITED) {
            SpeechSdkInit.setSpeechSdkNet(netEnabled);
            // Example: recognize status INITED while the engine has lost its init goes back to
            // IDLE and is re-created below; INITIALIZING is left alone so a running init is not
            // started twice.
            if (initStatus.getRecognizeStatus() != InitStatus.INITIALIZING
                    && (!isYmEngineReady() || !isWebEngineReady())) {
                initStatus.setRecognizeStatus(InitStatus.IDLE);
                LogUtils2.d(TAG, "reset SpeechRecognizeInitStatus");
            }
            // Unlike onInitSuccess, this path queues recognizer init without checking netEnabled.
            if (initStatus.getRecognizeStatus() == InitStatus.IDLE) {
                mainHandler.removeMessages(msgRecognizeInit);
                mainHandler.obtainMessage(msgRecognizeInit).sendToTarget();
            } else if (initStatus.getRecognizeStatus() == InitStatus.INITED) {
                reportRecognizeInited(true);
            } else {
                LogUtils2.d(TAG, "online recognize is initializing or has callback!");
            }
        } else {
            LogUtils2.d(TAG, "online sdk is initializing!");
        }
    }

    private static void onOfflineStatusChanged(boolean offlineEnable) {
        LogUtils2.i(TAG, "initAsrSdkReal : offline " + offlineEnable);
    }

    /**
     * Starts async SDK init with getSdkParams, which also fixes useNewAppId. Success marks online
     * INITED, repeats the recognize-status check of initAsrSdkReal (queuing init only when
     * netEnabled), signals the caller with code 0 and syncs the save setting. Failure returns the
     * online status to IDLE so a later call retries, passes the code on and commits a failure
     * report.
     */
    private void initAsrSdk(final SpeechErrorListener errorListener) {
        LogUtils2.i(TAG, "initAsrSdk : " + initStatus + ", isNetEnbale " + netEnabled);
        final SpeechSdkParams params = getSdkParams();
        SpeechSdkInit.initSpeechSdk(AgentApplication.getApplication2(), params,
                new ISpeechSdkInitListener() {
                    @Override
                    public void onInitSuccess() {
                        LogUtils2.d(TAG, "onInitSuccess mOfflineFlag" + offlineFlag + ", " + initStatus);
                        initStatus.setOnlineStatus(InitStatus.INITED);
                        SpeechSdkInit.setSpeechSdkNet(netEnabled);
                        if (initStatus.getRecognizeStatus() != InitStatus.INITIALIZING
                                && (!isYmEngineReady() || !isWebEngineReady())) {
                            initStatus.setRecognizeStatus(InitStatus.IDLE);
                            LogUtils2.d(TAG, "reset SpeechRecognizeInitStatus");
                        }
                        if (netEnabled && initStatus.getRecognizeStatus() == InitStatus.IDLE) {
                            mainHandler.removeMessages(msgRecognizeInit);
                            mainHandler.obtainMessage(msgRecognizeInit).sendToTarget();
                        } else if (initStatus.getRecognizeStatus() == InitStatus.INITED) {
                            reportRecognizeInited(true);
                        }
                        if (errorListener != null) {
                            try {
                                // Code 0 with an empty message is how the caller's listener learns
                                // of success.
                                errorListener.onError(0, "");
                            } catch (Exception e) {
                                LogUtils2.e(TAG, "initSdk", e);
                            }
                        }
                        updateSaveEnable(AppSettings.getInstance().isUserExperienceDialogShown());
                    }

                    @Override
                    public void onInitFailed(final int code, final String message) {
                        LogUtils2.e(TAG, "onInitFailed code" + code + ", " + message);
                        initStatus.setOnlineStatus(InitStatus.IDLE);
                        if (errorListener != null) {
                            try {
                                errorListener.onError(code, message);
                            } catch (Exception e) {
                                LogUtils2.d(TAG, "error is ", e);
                            }
                        }
                        new ReportBuilder(10063, AppVersionUtils.getVersionName(AgentApplication.getAppContext()), 4, 1)
                                .setPackageName("com.vivo.agent").setProcessName("com.vivo.agent").setSubType("10063_14")
                                .setDetail("10063_14_" + code)
                                .setExtra(1, "4")
                                .commit();

                    }
                });
    }

    /**
     * Tells the client with code 0 that recognition is ready. In the online case the status moves
     * to INIT_CALLBACK, so repeated init requests stay silent until onBound sets it back to
     * INITED; with no client set nothing changes, so the next request reports again.
     */
    private void reportRecognizeInited(boolean isOnline) {
        AsrListener callback = recognizeCallback;
        if (callback != null) {
            try {
                callback.onInitResult(0, "Recognize already inited, isOnline " + isOnline);
                if (isOnline) {
                    initStatus.setRecognizeStatus(InitStatus.INIT_CALLBACK);
                }
            } catch (Exception e) {
                LogUtils2.d(TAG, "error is ", e);
            }
        }
    }

    /**
     * Engine callbacks for the running session. They forward to recognizeCallback, which may be
     * null, and catch and log anything the client throws. onRecordEnd, onEnd and onError share one
     * teardown: stop the external recorder and disable vsfpa if it was in use, clear the pending
     * and external flags, and drop any deferred engine start.
     */
    private IAsrRecognizeListener asrRecognizeListener = new IAsrRecognizeListener() {
        @Override
        public void onAsrResult(final int engineType, final AsrInformation result) {
            LogUtils2.d(TAG, "on asr result " + engineType + String.valueOf(offlineEngine));
            // Only types 0 and 2, the values passed by the two create methods, produce reports and
            // client results; other types reach only the pre-connection release below.
            if (engineType == 0 || engineType == 2) {
                int type = engineType;
                // Example: the web engine (2) after event 5009 said offline gives type 3, so the
                // final report carries engine_type 3 and the client receives type 3.
                if (offlineEngine.get() && type == 2) {
                    // 标记为离线
                    type = 3;
                }
                // Final non-empty results are reported with asr_engine 0 for the ym engine,
                // otherwise with 1 plus the resolved type.
                if (result.isLast() && !TextUtils.isEmpty(result.getText())) {
                    TraceLog.log("recognize -result- : type=" + type + ", last=" + result.getText());
                    Map<String, String> params = new HashMap<>();
                    if (currentRecognizer == ymRecognizer) {
                        params.put("asr_engine", "0");
                        params.put("engine_type", "0");
                    } else {
                        params.put("asr_engine", "1");
                        params.put("engine_type", type + "");
                    }
                    try {
                        reportListener.onReport("00001|032", params, 2);
                    } catch (Exception e) {
                        LogUtils2.d(TAG, "error is ", e);
                    }
                }
                // First result of the session: reports the time since speech start, so speech
                // starting at 10000 ms and a first result at 10800 ms gives a duration of 800.
                if (!asrResultSent) {
                    asrResultSent = true;
                    TraceLog.log("recognize -result- : type=" + type + ", fist=" + result.getText());
                    if (speechStartTime > 0) {
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("duration", (System.currentTimeMillis() - speechStartTime) + "");
                            reportListener.onReport("00005|032", params, 1);
                        } catch (Exception e) {
                            LogUtils2.e(TAG, "onAsrResult2 " + e);
                        }
                    }
                }
                if (recognizeCallback != null) {
                    try {
                        // Only final text goes through replaceAsrWords; partial text is passed on
                        // unchanged.
                        recognizeCallback.onResult(buildAsrOutput(result.getText(), offlineEngine.get(), result.isLast()), type);
                    } catch (Exception e) {
                        LogUtils2.e(TAG, "onAsrResult3 " + e);
                    }
                } else {
                    LogUtils2.d(TAG, "mRecognizeCallback is null");
                }
            }
            // Any result releases the TTS pre-connection made for this session, at most once
            // because the flag is cleared.
            if (ttsPlayer != null && preConnect) {
                ttsPlayer.releasePreConnect();
                preConnect = false;
            }
        }

        @Override
        public void onNluResult(final int engineType, final NluInformation information) {
            if (recognizeCallback != null) {
                try {
                    recognizeCallback.onPartialResult(information.getNluString(), engineType);
                } catch (Exception e) {
                    LogUtils2.e(TAG, "onNluResult", e);
                }
            }
        }

        @Override
        public void onSpeechStart(final int engineType) {
            LogUtils2.i(TAG, "onSpeechStart");
            TraceLog.log("recognize -speech start- : type=" + engineType);
            if (engineType == 0 || engineType == 2) {
                speechStartTime = System.currentTimeMillis();
                if (recognizeCallback != null) {
                    try {
                        recognizeCallback.onRecognizeEnd();
                    } catch (Exception e) {
                        LogUtils2.d(TAG, "error is ", e);
                    }
                }
            }
        }

        @Override
        public void onSpeechEnd(final int engineType) {
            LogUtils2.i(TAG, "onSpeechEnd");
            TraceLog.log("recognize -speech end- : type=" + engineType);
            if (recognizeCallback != null) {
                try {
                    recognizeCallback.onRecognizeCancel();
                } catch (Exception e) {
                    LogUtils2.d(TAG, "error is ", e);
                }
            }
        }

        @Override
        public void onVolumeChanged(final int engine, final int volume, final byte[] recordBuffer) {
            if (recognizeCallback != null) {
                try {
                    recognizeCallback.onVolumeChanged(volume);
                    if (engine == 0 || engine == 2) {
                        recognizeCallback.onAudioData(recordBuffer, recordBuffer.length);
                    }
                } catch (Exception e) {
                    LogUtils2.d(TAG, "error is ", e);
                }
            }
        }

        @Override
        public void onRecordStart(final int engineType) {
            LogUtils2.i(TAG, "onRecordStart");
            if (recognizeCallback != null) {
                try {
                    recognizeCallback.onAudioFormat(audioFormat);
                } catch (Exception e) {
                    LogUtils2.d(TAG, "error is ", e);
                }
            }
            // The light id is kept so onRecordEnd can stop the same light.
            if (LightUtil.isLightSupported()) {
                savedAudioMode = LightUtil.startLight();
            }
            // With an external recorder, the engine's own record start is the trigger: cancel the
            // 2000 ms safety stop, enable vsfpa for duplex, then start the recorder. With no
            // recorder, status 3 makes the recorder listener stop recognition. Example: a start at
            // t=0 posts the stop for t=2000, and a record start at t=300 cancels it.
            if (extRecording) {
                workHandler.removeCallbacks(stopRecordTask);
                if (extRecorder instanceof DuplexRecorder) {
                    SpeechManager.getInstance().enableVsfpa();
                }
                if (extRecorder != null) {
                    extRecorder.startRecord();
                } else {
                    extRecorderListener.onStatus(3);
                }
            }
        }

        @Override
        public void onRecordEnd(final int engineType) {
            LogUtils2.i(TAG, "onRecordEnd");
            AudioFocusManager.getInstance(AgentApplication.getAppContext()).abandonFocus();
            if (recognizeCallback != null) {
                try {
                    recognizeCallback.onRecognizeStart();
                } catch (Exception e) {
                    LogUtils2.d(TAG, "error is ", e);
                }
            }
            if (LightUtil.isLightSupported()) {
                LightUtil.stopLightById(savedAudioMode);
            }
            if (extRecording || (extRecorder != null && extRecorder.isStartRecord())) {
                if (extRecorder != null) {
                    extRecorder.stopRecord();
                }
                SpeechManager.getInstance().disableVsfpa();
            }
            pendingRecognizeStart = false;
            extRecording = false;
            workHandler.removeCallbacks(startRecognizeTask);
        }

        @Override
        public void onEnd(final int type) {
            LogUtils2.i(TAG, "onEnd");
            if (recognizeCallback != null) {
                try {
                    recognizeCallback.onRecognizeStop();
                } catch (Exception e) {
                    LogUtils2.d(TAG, "error is ", e);
                }
            }
            if (extRecording || (extRecorder != null && extRecorder.isStartRecord())) {
                if (extRecorder != null) {
                    extRecorder.stopRecord();
                }
                SpeechManager.getInstance().disableVsfpa();
            }
            pendingRecognizeStart = false;
            extRecording = false;
            workHandler.removeCallbacks(startRecognizeTask);
        }

        @Override
        public void onEvent(final int engineType, final int what, final Bundle args) {
            // Event 5009 carries key_engine_type; the value offline sets offlineEngine, and any
            // other value, including a missing one, clears it.
            if (what == 5009) {
                String engine = args.getString("key_engine_type");
                offlineEngine.set("offline".equals(engine));
            }
            if (recognizeCallback != null) {
                try {
                    recognizeCallback.onRecognizeEvent(what, args);
                } catch (Exception e) {
                    LogUtils2.d(TAG, "error is ", e);
                }
            }
        }

        @Override
        public void onError(final int engineType, final int code, final String message) {
            LogUtils2.i(TAG, "engineType " + engineType + " onError : " + code + ", " + message);
            if (recognizeCallback != null) {
                try {
                    recognizeCallback.onRecognizeFailed(code, message);
                } catch (Exception e1) {
                    LogUtils2.e(TAG, "onError ", e1);
                }
            }
            if (extRecording || (extRecorder != null && extRecorder.isStartRecord())) {
                if (extRecorder != null) {
                    extRecorder.stopRecord();
                }
                SpeechManager.getInstance().disableVsfpa();
            }
            pendingRecognizeStart = false;
            extRecording = false;
            workHandler.removeCallbacks(startRecognizeTask);
            // Every code reaches the client, but only codes for which
            // RecognizeConstants.sdkErrorNeedFfpm is true commit a failure report.
            if (RecognizeConstants.sdkErrorNeedFfpm(code)) {
                new ReportBuilder(10063, AppVersionUtils.getVersionName(AgentApplication.getAppContext()), 4, 1)
                        .setPackageName("com.vivo.agent").setProcessName("com.vivo.agent").setSubType("10063_14")
                        .setDetail("10063_14_" + code)
                        .setExtra(1, engineType + "")
                        .commit();
            }
        }
    };

    /**
     * Connects the external recorder to the session. Status 1 means it is ready for a deferred
     * start; status 3 and start status -1 stop recognition, and any exception from that stop is
     * ignored.
     */
    private ExtAudioRecorderListener extRecorderListener = new ExtAudioRecorderListener() {
        @Override
        public void onStatus(int status) {
            switch (status) {
                case 1:
                    // Runs the deferred engine start now instead of at the 5000 ms fallback;
                    // removing the callback first keeps it from running twice.
                    if (pendingRecognizeStart) {
                        pendingRecognizeStart = false;
                        workHandler.removeCallbacks(startRecognizeTask);
                        workHandler.post(startRecognizeTask);
                    }
                    break;
                case 3:
                    try {
                        binder.stopRecognize();
                    } catch (Exception e) {
                    }
                    break;
            }
        }

        @Override
        public void onStart(int status) {
            if (status == -1) {
                try {
                    binder.stopRecognize();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onReceiveAudio(byte[] audioData, int status, int revision, int time) {
            // Recorder audio is fed only while the session still uses external recording, so
            // frames that arrive after a stop are dropped; null or empty buffers are skipped.
            if (currentRecognizer != null && extRecording) {
                if (audioData != null && audioData.length > 0) {
                    currentRecognizer.feedAudioData(audioData, audioData.length);
                }
            }
        }

        @Override
        public void onAudioProcess(byte[] audioData, int length) {
            if (recognizeCallback != null) {
                try {
                    recognizeCallback.onAudioData(audioData, length);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Deferred engine start on the work thread, used when the external recorder was not ready. It
     * repeats the business_info step of startRecognize and then posts the 2000 ms safety stop if
     * external recording is still on.
     */
    private Runnable startRecognizeTask = new Runnable() {
        @Override
        public void run() {
            pendingRecognizeStart = false;
            if (currentRecognizer != null && asrRecognizeListener != null) {
                // business_info is a JSON object of pro_id and scene, added only when pro_id is
                // present; for example pro_id a1 and scene chat give
                // {"pro_id":"a1","scene":"chat"}.
                if (recognizeParams != null && recognizeParams.containsKey("pro_id")) {
                    String proId = recognizeParams.getString("pro_id");
                    Map<String, String> businessInfoMapping = new HashMap<>();
                    businessInfoMapping.put("pro_id", proId);
                    businessInfoMapping.put("scene", recognizeParams.getString("scene"));
                    JSONObject businessJsonObj = new JSONObject(businessInfoMapping);
                    String businessInfo = businessJsonObj.toString();
                    LogUtils2.d(TAG, "businessInfo size : " + businessInfoMapping.size());
                    recognizeParams.putString("business_info", businessInfo);
                }
                currentRecognizer.startRecognize(recognizeParams, asrRecognizeListener);
            } else {
                LogUtils2.i(TAG, "twsRecogTask is null");
            }
            if (extRecording) {
                workHandler.postDelayed(stopRecordTask, 2000);
            }
        }
    };

    /**
     * Stops the external recorder and disables vsfpa if it is recording or still flagged, then
     * clears the flag. It is posted 2000 ms after an engine start and removed by onRecordStart,
     * stop and cancel.
     */
    private Runnable stopRecordTask = new Runnable() {
        @Override
        public void run() {
            if ((extRecorder != null && extRecorder.isStartRecord()) || extRecording) {
                if (extRecorder != null) {
                    extRecorder.stopRecord();
                }
                SpeechManager.getInstance().disableVsfpa();
            }
            extRecording = false;
        }
    };

    /**
     * Reacts only to the contacts privacy and permission keys: a grant queues a hotword upload
     * after 500 ms, a revoke clears the contact cache.
     */
    private PrivacyListener privacyListener = new PrivacyListener() {
        @Override
        public void onPrivacyChanged(String privacy, boolean enabled) {
            LogUtils2.d(TAG, "permission " + privacy);
            if (TextUtils.equals(privacy, "privacy_contacts")
                    || TextUtils.equals(privacy, "permission_contacts")) {
                if (enabled) {
                    if (mainHandler != null) {
                        mainHandler.removeMessages(msgUploadHotwords);
                        mainHandler.sendEmptyMessageDelayed(msgUploadHotwords, 500);
                    }
                } else {
                    if (contactUploader != null) {
                        contactUploader.clear();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.d(TAG, "onCreate");
        initStatus = new InitStatus();
        instance = this;
        initMessageHandler();
        saveEnabled = loadSaveEnable();
        hotwordUploadEnabled = AppSettings.getInstance().updateInstructionDialog();
        // Network use is allowed when hotword upload is enabled or the privacy dialog has been
        // shown.
        netEnabled = hotwordUploadEnabled || AppSettings.getInstance().isPrivacyDialogShown();
        registerPackageReceiver();
        registerContactObserver();
        int netType = NetworkUtils.getConnectionType(getApplicationContext());
        // Connection types 1 and 2 count as online; any other value sets the offline flag.
        if (netType == 1 || netType == 2) {
            setOfflineFlag(false);
        } else {
            setOfflineFlag(true);
        }
        if (netEnabled) {
            mainHandler.removeMessages(msgInitEngine);
            mainHandler.obtainMessage(msgInitEngine).sendToTarget();
        }

        workThread = new HandlerThread("smartVoiceService_sub");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        LogUtils2.i(TAG, "SmartVoice Service is ready : " + netEnabled + ", mOfflineFlag = " + offlineFlag);

        PrivacyManager.addPrivacyListener(privacyListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils2.d(TAG, "onUnbind");
        // Unbinding cancels any running session with reason 2, which reaches the client's
        // onRecognizeError if a callback is still set.
        if (binder != null) {
            try {
                binder.cancelRecognize(2);
            } catch (RemoteException e) {
                LogUtils2.e(TAG, "onUnbind", e);
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PrivacyManager.removePrivacyListener(privacyListener);
        instance = null;
        stopTtsPlayer();
        destroyRecognizers();
        pauseTts();
        if (ttsPlayer != null) {
            ttsPlayer.setListener(null);
            ttsPlayer = null;
        }
        releaseTasks();
        unregisterPackageReceiver();
        unregisterContactObserver();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (extRecording || (extRecorder != null && extRecorder.isStartRecord())) {
            if (extRecorder != null) {
                extRecorder.stopRecord();
            }
            SpeechManager.getInstance().disableVsfpa();
        }
        pendingRecognizeStart = false;
        extRecording = false;

        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quitSafely();
        }

        WebEventConfig.setListener((WebEventListener) null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /**
     * Creates the main-looper handler that serialises the init chain and the upload work.
     * msgInitEngine takes an optional SpeechErrorListener in obj, msgRecognizeInit skips when an
     * init is running or both checks pass, msgUploadHotwords first checks the app process off the
     * main thread, msgUpdateContacts clears the contact cache and msgStartRecognize uploads a
     * changed package.
     */
    private void initMessageHandler() {
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgInitEngine:
                        SpeechErrorListener listener = null;
                        if (msg.obj instanceof SpeechErrorListener) {
                            listener = (SpeechErrorListener) msg.obj;
                        }
                        initAsrSdkReal(listener);
                        break;
                    case msgRecognizeInit:
                        // Example: status INITED with isWebEngineReady false on a phone runs
                        // initRecognizer, while status INITIALIZING is skipped whatever readiness
                        // says.
                        if (initStatus.getRecognizeStatus() != InitStatus.IDLE
                                && (initStatus.getRecognizeStatus() == InitStatus.INITIALIZING
                                || (isYmEngineReady() && isWebEngineReady()))) {
                            LogUtils2.d(TAG, "online recognize is initializing or inited!");
                        } else {
                            initRecognizer();
                        }
                        break;
                    case msgUploadHotwords:
                        if (!hotwordUploadEnabled) {
                            LogUtils2.i(TAG, "cant upload hotword");
                            return;
                        }
                        // The process check runs on the IO scheduler and its result comes back on
                        // the main thread; errors are only logged.
                        Observable.fromCallable(() -> isAppProcessRunning())
                                .subscribeOn(SchedulerProvider.getIoScheduler())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> handleCheckResult(result),
                                        error -> handleCheckError(error));
                        break;
                    case msgUpdateContacts:
                        if (contactUploader != null) {
                            contactUploader.clear();
                        }
                        break;
                    case msgStartRecognize:
                        // Only one AppUploader runs at a time; while one is uploading the message
                        // is retried every 2000 ms. The retry is an empty message, so it carries
                        // no package name or status.
                        if (hotwordUpload != null && hotwordUpload.isUploading()) {
                            removeMessages(msgStartRecognize);
                            sendEmptyMessageDelayed(msgStartRecognize, 2000);
                        } else {
                            hotwordUpload = new AppUploader();
                            // obj is the package name and arg1 the status from sendPackageChanged
                            // (1 added, 2 replaced, 0 removed); triggerPackageUpload sends no
                            // package and status 0.
                            hotwordUpload.upload((String) msg.obj, msg.arg1, netEnabled);
                        }
                        break;
                }
            }

            private Boolean isAppProcessRunning() throws Exception {
                return AppStateUtils.isProcessRunning(AgentApplication.getAppContext(),
                        AgentFlags.enabled ? "com.vivo.base.agent" : "com.vivo.agent");
            }

            // Acts only when the checked process is running. A new contact upload starts unless
            // one is still uploading, in which case the whole check is retried after 2000 ms. Once
            // contacts are ready they are uploaded and the cache is cleared 3600000 / 180 = 20000
            // ms later.
            private void handleCheckResult(Boolean isRunning) throws Exception {
                if (isRunning) {
                    // Class-level lock shared with updateHotwordsAndContacts, so the two paths
                    // cannot start two contact uploads at once.
                    synchronized (SmartVoiceService.class) {
                        if (contactUploadTask == null || !contactUploadTask.isUploading()) {
                            contactUploadTask = new HotwordUploader();
                            if (contactUploader == null) {
                                contactUploader = new ContactSlotCache();
                            }
                            contactUploader.requestContacts(new ContactSlotCache.ContactCallback() {
                                @Override
                                public void onContactsReady(String[] str) {
                                    contactUploadTask.upload(HotwordUploader.CONTACTS, str);
                                    if (mainHandler != null) {
                                        mainHandler.removeMessages(msgUpdateContacts);
                                        mainHandler.sendEmptyMessageDelayed(msgUpdateContacts, 3600000 / 180L);
                                    }
                                }
                            });
                        } else {
                            removeMessages(msgUploadHotwords);
                            sendEmptyMessageDelayed(msgUploadHotwords, 2000);
                        }
                    }
                }
            }

            private void handleCheckError(Throwable error) throws Exception {
                LogUtils2.e(TAG, "error is ", error);
            }
        };
    }

    /**
     * Always turns network use on; the argument sets only hotword upload. If the SDK is up, it
     * applies the flag and the save setting, queues hotword and package uploads, and re-inits the
     * recognizer when it is idle or not ready; otherwise it queues SDK init, which handles the
     * rest when it succeeds.
     */
    private void enableSdkNetwork(final boolean hotword) {
        netEnabled = true;
        hotwordUploadEnabled = hotword;
        LogUtils2.d(TAG, "enableSdkNetwork:" + hotword + "; " + initStatus);
        if (initStatus.getOnlineStatus() == InitStatus.INITED) {
            SpeechSdkInit.setSpeechSdkNet(netEnabled);
            updateSaveEnable(AppSettings.getInstance().isUserExperienceDialogShown());
            uploadHotwords();
            triggerPackageUpload();
            if (initStatus.getRecognizeStatus() == InitStatus.IDLE || (!isYmEngineReady() || !isWebEngineReady())) {
                mainHandler.removeMessages(msgRecognizeInit);
                mainHandler.obtainMessage(msgRecognizeInit).sendToTarget();
            }
        } else {
            mainHandler.removeMessages(msgInitEngine);
            mainHandler.obtainMessage(msgInitEngine).sendToTarget();
        }
    }

    /**
     * Marks the recognize status INITIALIZING before creating the single engine for this device
     * type; asrInitListener later moves it to INITED or back to IDLE.
     */
    private void initRecognizer() {
        initStatus.setRecognizeStatus(InitStatus.INITIALIZING);
        if (DeviceUtils.isTablet()) {
            createYmRecognizer();
        } else {
            createWebApiRecognizer();
        }
    }

    /**
     * Replaces the web engine with a fresh one of type 2, always on the old app id. It leaves
     * currentRecognizer untouched; startRecognize picks the engine for each session.
     */
    private void createWebApiRecognizer() {
        LogUtils2.d(TAG, "create web api");
        synchronized (lock) {
            if (webRecognizer != null) {
                webRecognizer.destroyEngine();
            }
            Bundle args = new Bundle();
            args.putInt("params_key_engine_type", 2);
            args.putBoolean("params_key_new_appid", false);
            webRecognizer = Recognizer.Creator.createRecognizer(args, asrInitListener);
            try {
                AgentApplication.getAppContext().getExternalFilesDir("speechsdk").getAbsolutePath();
            } catch (Exception e) {
                LogUtils2.e(TAG, "error is ", e);
            }
        }
    }

    /**
     * Replaces the ym engine with a fresh one of type 0, using useNewAppId from getSdkParams, and
     * makes it the current engine.
     */
    private void createYmRecognizer() {
        LogUtils2.d(TAG, "create ym sdk");
        synchronized (lock) {
            if (ymRecognizer != null) {
                ymRecognizer.destroyEngine();
            }
            Bundle args = new Bundle();
            args.putInt("params_key_engine_type", 0);
            args.putBoolean("params_key_new_appid", useNewAppId);
            ymRecognizer = Recognizer.Creator.createRecognizer(args, asrInitListener);
            currentRecognizer = ymRecognizer;
        }
    }

    /**
     * Creates the player once and attaches ttsListener again on every call; the other TTS helpers
     * call this lazily so they never work on a null player.
     */
    public void initTtsPlayer() {
        if (ttsPlayer == null) {
            ttsPlayer = new TtsPlayer();
        }
        ttsPlayer.setListener(ttsListener);
    }

    public synchronized void startTts() {
        if (ttsPlayer == null) {
            initTtsPlayer();
        }
        ttsPlayer.createOnlineTts();
    }

    public void pauseTts() {
        if (ttsPlayer == null) {
            initTtsPlayer();
        }
        ttsPlayer.destroyOnlineTts();
    }

    public void stopTtsPlayer() {
        if (ttsPlayer == null) {
            initTtsPlayer();
        }
        ttsPlayer.destroyOfflineTts();
    }

    /**
     * Destroys both engines and nulls them, so the readiness checks fail until a new init.
     */
    public void destroyRecognizers() {
        if (ymRecognizer != null) {
            ymRecognizer.destroyEngine();
            ymRecognizer = null;
        }
        if (webRecognizer != null) {
            webRecognizer.destroyEngine();
            webRecognizer = null;
        }
    }

    /**
     * Last type set by the player, used only in the completion log.
     */
    private int ttsType = -1;

    /**
     * Passes TtsPlayer events to the client's SpeechStateListener and data reports to
     * reportListener; anything the client throws is caught and logged.
     */
    private AnswerTextUpdater ttsListener = new AnswerTextUpdater() {
        @Override
        public void setTtsType(int type) {
            ttsType = type;
        }

        @Override
        public void onSpeakProgress(final int percent) {
            try {
                if (ttsCallback != null) {
                    ttsCallback.onStateChanged(percent);
                }
            } catch (Exception e) {
                LogUtils2.e(TAG, "onSessionReport", e);
            }
        }

        @Override
        public void onStart() {
            LogUtils2.i(TAG, "tts onStart");
            try {
                if (ttsCallback != null) {
                    ttsCallback.onStateStart();
                }
            } catch (Exception e) {
                LogUtils2.e(TAG, "onStart", e);
            }
        }

        @Override
        public void onSpeakBegin() {
            LogUtils2.i(TAG, "tts onSpeakBegin");
            try {
                if (ttsCallback != null) {
                    ttsCallback.onStateEnd();
                }
            } catch (Exception e) {
                LogUtils2.e(TAG, "onSpeakBegin", e);
            }
        }

        @Override
        public void onBufferProgress(final int progress) {
            try {
                if (ttsCallback != null) {
                    ttsCallback.onStateError(progress);
                }
            } catch (Exception e) {
                LogUtils2.e(TAG, "onBufferProgress", e);
            }
        }

        @Override
        public void onSpeakPaused() {
            LogUtils2.i(TAG, "onSpeakPaused");
            try {
                ttsCallback.onStateCancel();
            } catch (Exception e) {
                LogUtils2.e(TAG, "onSpeakPaused", e);
            }
        }

        @Override
        public void onSpeakResumed() {
            LogUtils2.i(TAG, "onSpeakResumed");
            try {
                if (ttsCallback != null) {
                    ttsCallback.onStateStop();
                }
            } catch (Exception e) {
                LogUtils2.e(TAG, "onSpeakResumed", e);
            }
        }

        @Override
        public void onCompleted(final int errorCode) {
            LogUtils2.i(TAG, "tts onCompleted : " + errorCode + ", ttsType " + ttsType);
            try {
                if (ttsCallback != null) {
                    ttsCallback.onStateProgress(errorCode);
                }
            } catch (Exception e) {
                LogUtils2.e(TAG, "onCompleted", e);
            }
        }

        @Override
        public void onDataReport(final String name, final Map params, final int engineType) {
            try {
                if (reportListener != null) {
                    reportListener.onReport(name, params, engineType);
                }
            } catch (Exception e) {
                LogUtils2.e(TAG, "onDataReport", e);
            }
        }
    };

    /**
     * Queues one SlotUpdateTask through hotwordManager for each engine whose readiness check
     * passes. The web task also carries a host read once from a system property, empty when the
     * property is unset.
     */
    public void setHotwords(int id, String[] words, String[] weights) {
        if (isYmEngineReady()) {
            SlotUpdateTask task = new SlotUpdateTask(id, words, weights);
            hotwordManager.addTask(ymRecognizer, task);
        }

        if (isWebEngineReady()) {
            SlotUpdateTask task = new SlotUpdateTask(id, words, weights);
            if (!hotwordHostLoaded) {
                hotwordHost = SystemProperties2.getPropertyOrDefault("jovi_vivo_hotword_host", "");
                hotwordHostLoaded = true;
            }
            task.setHost(hotwordHost);
            hotwordManager.addTask(webRecognizer, task);
        }
    }

    /**
     * One receiver object serves three filters. Package events need their own filter with the
     * package data scheme because they carry a package: URI; the app-data, connectivity and log
     * actions use filters without a scheme, since a filter with a scheme matches only intents that
     * have data.
     */
    private void registerPackageReceiver() {
        if (packageReceiver == null) {
            packageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    LogUtils2.d(TAG, "action = " + action + "; isNetEnbale=" + netEnabled + "; mOfflineFlag=" + offlineFlag);
                    if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                        boolean replacing = IntentExtraUtil.getBooleanExtra(intent, "android.intent.extra.REPLACING", false);
                        // An app update sends REMOVED and ADDED with EXTRA_REPLACING set, plus
                        // REPLACED; skipping the replacing pair leaves exactly one status-2 event
                        // per update.
                        if (!replacing) {
                            sendPackageChanged(intent, 1);
                        }
                    } else if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
                        sendPackageChanged(intent, 2);
                    } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                        boolean replacingRemove = IntentExtraUtil.getBooleanExtra(intent, "android.intent.extra.REPLACING", false);
                        if (!replacingRemove) {
                            sendPackageChanged(intent, 0);
                        }
                    } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                        // Connectivity handling queries the network off the receiver's thread.
                        TaskExecutor.getInstance().postNormal(() -> handleConnectivityChange());
                    } else if ("com.vivo.agent.action.APP_DATA_INIT".equals(action)) {
                        triggerPackageUpload();
                    } else if ("android.vivo.bbklog.action.CHANGED".equals(action)) {
                        // The value on enables debug logging, and any other value or a missing
                        // extra disables it; the SDK log flag follows.
                        String value = IntentExtraUtil.getStringExtra(intent, "adblog_status");
                        LogUtils2.i(TAG, "value: " + value);
                        if ("on".equals(value)) {
                            LogUtils2.DEBUG = true;
                        } else {
                            LogUtils2.DEBUG = false;
                        }
                        SpeechSdkInit.setSdkLogEnable(LogUtils2.DEBUG);
                    }
                }

                // On types 1 or 2 it clears the offline flag and, if the SDK is up but the
                // recognizer is idle or not ready, queues recognizer init, then syncs the save
                // setting; on any other type it only sets the offline flag.
                private void handleConnectivityChange() {
                    int connectionType = NetworkUtils.getConnectionType(getApplicationContext());
                    LogUtils2.i(TAG, "CONNECTIVITY_ACTION : " + connectionType);
                    if (connectionType == 1 || connectionType == 2) {
                        synchronized (SmartVoiceService.class) {
                            setOfflineFlag(false);
                            LogUtils2.d(TAG, "network connected : " + initStatus.toString());
                            if ((initStatus.getOnlineStatus() == InitStatus.INITED || SpeechSdkInit.getSpeechSdkStatus())
                                    && (initStatus.getRecognizeStatus() == InitStatus.IDLE
                                    || (!isYmEngineReady() || !isWebEngineReady()))) {
                                mainHandler.removeMessages(msgRecognizeInit);
                                mainHandler.obtainMessage(msgRecognizeInit).sendToTarget();
                            }
                        }
                        updateSaveEnable(AppSettings.getInstance().isUserExperienceDialogShown());
                    } else {
                        synchronized (SmartVoiceService.class) {
                            setOfflineFlag(true);
                        }
                    }
                }
            };

        }
        IntentFilter pkgIntent = new IntentFilter();
        pkgIntent.addAction("android.intent.action.PACKAGE_ADDED");
        pkgIntent.addAction("android.intent.action.PACKAGE_REMOVED");
        pkgIntent.addAction("android.intent.action.PACKAGE_REPLACED");
        pkgIntent.addDataScheme("package");
        ActivityLauncher.registerReceiverWithFlags(this, packageReceiver, pkgIntent, 2);
        IntentFilter appInstalledIntent = new IntentFilter("com.vivo.agent.action.APP_DATA_INIT");
        ActivityLauncher.registerReceiverWithFlags(this, packageReceiver, appInstalledIntent, 2);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mIntentFilter.addAction("android.vivo.bbklog.action.CHANGED");
        ActivityLauncher.registerReceiverWithFlags(this, packageReceiver, mIntentFilter, 2);

    }

    /**
     * Takes the package name from the URI, so package:com.example.app gives com.example.app, and
     * schedules its upload 5000 ms later. Earlier pending messages are removed, so of several
     * changes within 5 s only the last package is uploaded.
     */
    private void sendPackageChanged(Intent intent, int status) {
        Uri packageUri = intent.getData();
        if (packageUri != null) {
            String packageName = packageUri.getSchemeSpecificPart();
            if (!TextUtils.isEmpty(packageName)) {
                mainHandler.removeMessages(msgStartRecognize);
                Message msg = mainHandler.obtainMessage(msgStartRecognize, packageName);
                msg.arg1 = status;
                mainHandler.sendMessageDelayed(msg, 5000);
            }
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; that is ignored so onDestroy
     * can continue.
     */
    private void unregisterPackageReceiver() {
        if (packageReceiver != null) {
            try {
                unregisterReceiver(packageReceiver);
            } catch (Exception e) {
            }
            packageReceiver = null;
        }
    }

    /**
     * Watches the contacts table only if READ_CONTACTS is held when the service starts; a later
     * grant does not register the observer here.
     */
    private void registerContactObserver() {
        if (contactObserver == null) {
            contactObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // The clear is queued ahead of the upload on the same handler, so the cache is
                    // emptied before the next contact request; the upload waits 5000 ms unless
                    // immediate sync is flagged.
                    mainHandler.removeMessages(msgUpdateContacts);
                    mainHandler.sendEmptyMessage(msgUpdateContacts);
                    mainHandler.removeMessages(msgUploadHotwords);
                    mainHandler.sendEmptyMessageDelayed(msgUploadHotwords,
                            ActivityFlagUtil.shouldSyncImmediately() ? 0 : 5000);
                }
            };
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contactObserver);
            } catch (Exception e) {
                LogUtils2.e(TAG, "error is ", e);
            }
        } else {
            LogUtils2.w(TAG, "can't grant Manifest.permission.READ_CONTACTS");
        }
    }

    private void unregisterContactObserver() {
        if (contactObserver != null) {
            try {
                this.getContentResolver().unregisterContentObserver(contactObserver);
            } catch (Exception e) {
            }
            contactObserver = null;
        }

    }

    /**
     * Asks for one hotword upload now, replacing any pending request; does nothing while hotword
     * upload is disabled.
     */
    public void uploadHotwords() {
        LogUtils2.d(TAG, "uploadHotwords:" + hotwordUploadEnabled);
        if (mainHandler != null && hotwordUploadEnabled) {
            mainHandler.removeMessages(msgUploadHotwords);
            mainHandler.sendEmptyMessage(msgUploadHotwords);
        }
    }

    /**
     * Queues an app upload with no package and status 0, only while network use is allowed.
     */
    public void triggerPackageUpload() {
        if (mainHandler != null && netEnabled) {
            mainHandler.removeMessages(msgStartRecognize);
            mainHandler.sendEmptyMessage(msgStartRecognize);
        }
    }

    /**
     * Cancels the uploads and disposes the speech task; the fields are nulled so later checks see
     * no running task.
     */
    private void releaseTasks() {
        if (hotwordUpload != null) {
            hotwordUpload.cancel();
            hotwordUpload = null;
        }
        if (contactUploadTask != null) {
            contactUploadTask.cancel();
            contactUploadTask = null;
        }
        if (speechTask != null) {
            speechTask.dispose();
            speechTask = null;
        }
    }

    /**
     * Created with the service and handed out by onBind; the recorder callbacks also call it to
     * stop recognition.
     */
    private SpeechBinder binder = new SpeechBinder();

    /**
     * Client API returned from onBind. Its methods run on the caller's thread and share the
     * service fields with the engine callbacks, the main handler and the work thread.
     */
    public final class SpeechBinder extends Binder {
        /**
         * Stores the flags and queues SDK init with the listener, replacing any pending init
         * request. The listener receives code 0 or the error from initAsrSdk only when that call
         * starts a new init; if init is already running or done, it is not called.
         */
        public void setNetworkAndInit(final boolean enable, final boolean hotwordEnable, final boolean flag, final SpeechErrorListener listener) throws RemoteException {
            netEnabled = enable;
            hotwordUploadEnabled = hotwordEnable;
            mainHandler.removeMessages(msgInitEngine);
            Message msg = mainHandler.obtainMessage(msgInitEngine);
            msg.obj = listener;
            mainHandler.sendMessage(msg);
        }

        /**
         * Sets up one session: checks the connection, chooses an engine and audio setup, prepares
         * an external recorder, then starts the engine now or once the recorder is ready. Its
         * choices are left in currentRecognizer, engineMode, recognizeParams and audioFormat for
         * the callbacks and the deferred start. It edits the caller's bundle in place.
         */
        public void startRecognize(final Bundle params) throws RemoteException {
            if (!bindInitDone) {
                TaskExecutor.getInstance().postNormal(() -> initReplaceWords());
                bindInitDone = true;
            }
            offlineEngine.set(false);
            // Sender and ext type are read and removed so they do not reach the engine; an ext
            // type other than -1 turns on external recording and turns off the engine's own
            // recorder.
            int sender = params.getInt("key_sender_type");
            params.remove("key_sender_type");
            int extType = params.getInt("key_ext_record_type", -1);
            params.remove("key_ext_record_type");
            extRecording = extType != -1;
            if (extRecording) {
                params.putBoolean("key_inner_recorder", false);
            }
            boolean useInnerRecorder = params.getBoolean("key_inner_recorder", true);
            String engine = params.getString("asrengine", "");
            String defaultEngine = String.valueOf(2);
            // Off tablets the requested engine is ignored and 2 is forced.
            if (!DeviceUtils.isTablet()) {
                engine = defaultEngine;
            }
            int connectType = NetworkUtils.getConnectionType(SmartVoiceService.this);
            preConnect = connectType == 2;
            boolean denoise = params.getBoolean("key_denoise");
            boolean offlineSupported = ModelManager.getInstance(AgentApplication.getAppContext()).isOfflineSupported();
            boolean offlineAsrIsReady = ModelManager.getInstance(AgentApplication.getAppContext()).isOfflineAsrReady();
            LogUtils2.d(TAG, "inner_record " + useInnerRecorder + ", extRecord " + extType + ", connectType " + connectType + ", sender " + sender + ", onExtRecog " + extRecording + ",mIsPreConnect " + preConnect + ", offlineSupported " + offlineSupported + ", offlineAsrIsReady " + offlineAsrIsReady);
            AudioFormat.Builder audioFormatBuilder = new AudioFormat.Builder();
            audioFormatBuilder.setEncoding(AudioFormat.ENCODING_PCM_16BIT);

            // Only connection type 0 is refused, and only when offline ASR is not both supported
            // and ready; the client then gets -10000 followed by a stop.
            if (connectType == 0 && (!offlineSupported || !offlineAsrIsReady)) {
                if (recognizeCallback != null) {
                    //离线不支持
                    recognizeCallback.onRecognizeFailed(-10000, "offline unsupported.");
                    recognizeCallback.onRecognizeStop();
                }
                return;
            }

            // Tablets never create the web engine and always use the ym engine. Elsewhere duplex
            // recording (extType 3) always uses the web engine; otherwise it needs asrengine "2"
            // and must be ready.
            if (!DeviceUtils.isTablet() && (defaultEngine.equals(engine) && isWebEngineReady() || extType == 3)) {
                boolean newChannel = params.getBoolean("useNewChannel", true);
                LogUtils2.i(TAG, "WEB API useNewChannel " + newChannel);
                currentRecognizer = webRecognizer;
                engineMode = 2;
                // A client-supplied format is used only when the engine's recorder is off and
                // sender is 5; otherwise the web engine records at 16000 Hz mono.
                if (useInnerRecorder || sender != 5) {
                    sampleRate = 16000;
                    params.putInt("key_sample_rate_hz", sampleRate);
                    params.putInt("key_channel_config", AudioFormat.CHANNEL_IN_MONO);
                    audioFormatBuilder.setSampleRate(sampleRate);
                    audioFormatBuilder.setChannelMask(AudioFormat.CHANNEL_IN_MONO);
                } else {
                    audioFormatBuilder.setChannelMask(params.getInt("key_channel_config", AudioFormat.CHANNEL_IN_MONO));
                    audioFormatBuilder.setSampleRate(params.getInt("key_sample_rate_hz", 16000));
                }
                params.putInt("key_asr_time_out", 5000);
                // useNewChannel, true when absent, selects request mode 2; mode 1 also clears
                // key_nlu_info.
                if (newChannel) {
                    params.putInt("key_request_mode", 2);
                } else {
                    params.putInt("key_request_mode", 1);
                    params.putString("key_nlu_info", null);
                }
                params.putString("key_vad_mode", "agent");
                // Engine mode 5 when offline ASR is supported and ready, otherwise 1.
                if (offlineSupported && offlineAsrIsReady) {
                    params.putInt("key_engine_mode", 5);
                } else {
                    params.putInt("key_engine_mode", 1);
                }
                params.putInt("key_nlu_time_out", 5000);
                params.putInt("key_audio_source", MediaRecorder.AudioSource.MIC);
                params.putInt("key_audio_format", AudioFormat.ENCODING_PCM_16BIT);
                if (extType == 3) {
                    params.putString("key_asr_mode", "asr_cloud_full_duplex");
                } else {
                    params.putString("key_asr_mode", "asr_cloud_normal");
                }
                params.putBoolean("key_denoise", false);
            } else {
                // The ym engine is not ready, or (on other devices, which have no ym engine) the
                // web engine is not. Release focus, end the session at the client and queue init;
                // the client has to start again.
                if (!DeviceUtils.isTablet() || !isYmEngineReady()) {
                    LogUtils2.i(TAG, "recognize is no init yet");
                    AudioFocusManager.getInstance(AgentApplication.getAppContext()).abandonFocus();
                    if (recognizeCallback != null) {
                        recognizeCallback.onRecognizeStop();
                    }
                    mainHandler.removeMessages(msgInitEngine);
                    mainHandler.obtainMessage(msgInitEngine).sendToTarget();
                    return;
                }
                LogUtils2.i(TAG, "YM SDK");
                // Ym audio setup, checked in order: tablet with denoise gives 16000 Hz stereo MIC
                // with denoise; new app id gives 16000 Hz mono without denoise; old app id with
                // denoise gives 48000 Hz stereo; otherwise 16000 Hz mono. An external feed with
                // sender 5 takes its format from the caller's params.
                currentRecognizer = ymRecognizer;
                engineMode = 0;
                if (useInnerRecorder || sender != 5) {
                    if (DeviceUtils.isTablet() && denoise) {
                        LogUtils2.d(TAG, "pad mode denoise");
                        params.putInt("key_audio_source", MediaRecorder.AudioSource.MIC);
                        params.putInt("key_audio_format", AudioFormat.ENCODING_PCM_16BIT);
                        params.putInt("key_sample_rate_hz", 16000);
                        params.putInt("key_channel_config", AudioFormat.CHANNEL_IN_STEREO);
                        params.putBoolean("key_denoise", true);
                        audioFormatBuilder.setSampleRate(16000);
                        audioFormatBuilder.setChannelMask(AudioFormat.CHANNEL_IN_STEREO);
                    } else {
                        if (useNewAppId) {
                            LogUtils2.d(TAG, "new mode denoise");
                            params.putInt("key_sample_rate_hz", 16000);
                            params.putInt("key_channel_config", AudioFormat.CHANNEL_IN_MONO);
                            params.putBoolean("key_denoise", false);
                            audioFormatBuilder.setSampleRate(16000);
                            audioFormatBuilder.setChannelMask(AudioFormat.CHANNEL_IN_MONO);
                        } else if (denoise) {
                            LogUtils2.d(TAG, "old mode denoise");
                            sampleRate = 48000;
                            params.putInt("key_sample_rate_hz", sampleRate);
                            params.putInt("key_channel_config", AudioFormat.CHANNEL_IN_STEREO);
                            audioFormatBuilder.setSampleRate(sampleRate);
                            audioFormatBuilder.setChannelMask(AudioFormat.CHANNEL_IN_STEREO);
                        } else {
                            LogUtils2.d(TAG, "old mode normal");
                            sampleRate = 16000;
                            params.putInt("key_sample_rate_hz", sampleRate);
                            params.putInt("key_channel_config", AudioFormat.CHANNEL_IN_MONO);
                            audioFormatBuilder.setSampleRate(sampleRate);
                            audioFormatBuilder.setChannelMask(AudioFormat.CHANNEL_IN_MONO);
                        }
                        params.putInt("key_audio_source", MediaRecorder.AudioSource.VOICE_RECOGNITION);
                        params.putInt("key_audio_format", AudioFormat.ENCODING_PCM_16BIT);
                    }
                } else {
                    LogUtils2.d(TAG, "wait for feeddata...");
                    if (!params.containsKey("key_audio_source")) {
                        params.putInt("key_audio_source", MediaRecorder.AudioSource.DEFAULT);
                    }
                    audioFormatBuilder.setChannelMask(params.getInt("key_channel_config", AudioFormat.CHANNEL_IN_MONO));
                    audioFormatBuilder.setSampleRate(params.getInt("key_sample_rate_hz", 16000));
                    params.putInt("key_audio_source", MediaRecorder.AudioSource.VOICE_RECOGNITION);
                }
            }
            // Starts first-result tracking afresh for this session.
            asrResultSent = false;
            if (extRecording) {
                // 使用应用端的 audio 录音
                if (extType == 1) {
                    sampleRate = 16000;
                    params.putInt("key_sample_rate_hz", sampleRate);
                    params.putInt("key_channel_config", AudioFormat.CHANNEL_IN_MONO);
                    audioFormatBuilder.setSampleRate(sampleRate);
                    audioFormatBuilder.setChannelMask(AudioFormat.CHANNEL_IN_MONO);
                    // An existing recorder is reused only if it is already of the needed class;
                    // switching types creates a new one bound to the work thread.
                    if (!(extRecorder instanceof TwsAOVExtAudioRecorder)) {
                        extRecorder = new TwsAOVExtAudioRecorder(AgentApplication.getAppContext(), 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, extRecorderListener, workHandler);
                    }
                } else if (extType == 3) {
                    sampleRate = 16000;
                    params.putInt("key_sample_rate_hz", sampleRate);
                    params.putInt("key_channel_config", AudioFormat.CHANNEL_IN_MONO);
                    audioFormatBuilder.setSampleRate(sampleRate);
                    audioFormatBuilder.setChannelMask(AudioFormat.CHANNEL_IN_MONO);
                    if (!(extRecorder instanceof DuplexRecorder)) {
                        extRecorder = new DuplexRecorder(AgentApplication.getAppContext(), 16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, extRecorderListener, workHandler);
                        extRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    }
                }
            }
            recognizeParams = params;
            audioFormat = audioFormatBuilder.build();
            // Focus is requested before the engine starts; the second argument marks duplex, ext
            // type 3.
            AudioFocusManager.getInstance(AgentApplication.getAppContext()).requestAudio(AudioConfigUtil.isTtsStreamDefault(AgentApplication.getAppContext()), extType == 3);
            workHandler.removeCallbacks(startRecognizeTask);
            // An unready external recorder defers the start: recorder status 1 runs it early,
            // otherwise it runs after 5000 ms.
            if (extRecording && extRecorder != null && !extRecorder.isReady()) {
                pendingRecognizeStart = true;
                LogUtils2.w(TAG, "wait extRecorder!");
                workHandler.postDelayed(startRecognizeTask, 5000);
            } else {
                pendingRecognizeStart = false;
                if (currentRecognizer != null && asrRecognizeListener != null) {
                    if (recognizeParams != null && recognizeParams.containsKey("pro_id")) {
                        String proId = recognizeParams.getString("pro_id");
                        Map<String, String> businessInfoMapping = new HashMap<>();
                        businessInfoMapping.put("pro_id", proId);
                        businessInfoMapping.put("scene", recognizeParams.getString("scene"));
                        JSONObject businessJsonObj = new JSONObject(businessInfoMapping);
                        String businessInfo = businessJsonObj.toString();
                        recognizeParams.putString("business_info", businessInfo);
                    }
                    // A non-zero return is routed into asrRecognizeListener.onError, so the client
                    // sees it as an ordinary engine error and the shared teardown runs.
                    int exp = currentRecognizer.startRecognize(recognizeParams, asrRecognizeListener);
                    if (exp != 0) {
                        if (asrRecognizeListener != null) {
                            asrRecognizeListener.onError(currentRecognizer.getEngineType(), exp, "external error!");
                        }
                    }
                } else {
                    // With no engine yet, SDK init is queued and the session is not started; the
                    // client has to call again.
                    LogUtils2.i(TAG, "startRecognize mCurrentRecognize is null");
                    mainHandler.removeMessages(msgInitEngine);
                    mainHandler.obtainMessage(msgInitEngine).sendToTarget();
                }
                // Safety stop for the external recorder in 2000 ms, unless onRecordStart cancels
                // it first.
                if (extRecording) {
                    workHandler.postDelayed(stopRecordTask, 2000);
                }
            }
        }

        /**
         * Runs once on a TaskExecutor thread: loads the local TTS files, then the replace-word
         * table, then checks the TTS path.
         */
        private void initReplaceWords() {
            LocalTtsUtil.loadLocalTtsFiles();
            loadReplaceWords();
            LocalTtsUtil.checkTtsPath();
        }

        /**
         * Releases focus unless news TTS is playing, stops external recording, cancels the
         * deferred start and the safety stop, then stops the engine. With no engine, SDK init is
         * queued when network use is allowed.
         */
        public void stopRecognize() throws RemoteException {
            if (ttsPlayer == null || !ttsPlayer.isNewsPlaying()) {
                AudioFocusManager.getInstance(AgentApplication.getAppContext()).abandonFocus();
            }
            pendingRecognizeStart = false;
            if (extRecording || (extRecorder != null && extRecorder.isStartRecord())) {
                extRecording = false;
                workHandler.removeCallbacks(startRecognizeTask);
                workHandler.removeCallbacks(stopRecordTask);
                if (extRecorder != null) {
                    extRecorder.stopRecord();
                }
                SpeechManager.getInstance().disableVsfpa();
            }
            if (currentRecognizer != null) {
                currentRecognizer.stopRecognize();
            } else {
                LogUtils2.w(TAG, "stopRecognize mCurrentRecognize is null");
                //先初始化引擎
                if (netEnabled) {
                    mainHandler.removeMessages(msgInitEngine);
                    mainHandler.obtainMessage(msgInitEngine).sendToTarget();
                }
            }
        }

        /**
         * Does the same cleanup as stopRecognize, but cancels the engine instead of stopping it
         * and then passes reason to the client through onRecognizeError.
         */
        public void cancelRecognize(int reason) throws RemoteException {
            if (ttsPlayer == null || !ttsPlayer.isNewsPlaying()) {
                AudioFocusManager.getInstance(AgentApplication.getAppContext()).abandonFocus();
            }
            pendingRecognizeStart = false;
            if (extRecording || (extRecorder != null && extRecorder.isStartRecord())) {
                extRecording = false;
                workHandler.removeCallbacks(startRecognizeTask);
                workHandler.removeCallbacks(stopRecordTask);
                if (extRecorder != null) {
                    extRecorder.stopRecord();
                }
                SpeechManager.getInstance().disableVsfpa();
            }
            if (currentRecognizer != null) {
                currentRecognizer.cancelRecognize();
            } else {
                LogUtils2.w(TAG, "cancelRecognize mCurrentRecognize is null " + netEnabled);
                //先初始化引擎
                if (netEnabled) {
                    mainHandler.removeMessages(msgInitEngine);
                    mainHandler.obtainMessage(msgInitEngine).sendToTarget();
                }
            }
            if (recognizeCallback != null) {
                try {
                    recognizeCallback.onRecognizeError(reason);
                } catch (Exception e) {
                }
            }
            LogUtils2.d(TAG, "cancelRecognize reason" + reason);
        }

        /**
         * For sessions fed by the client; null or empty data is only logged.
         */
        public void feedAudioData(final byte[] data) throws RemoteException {
            if (currentRecognizer != null && data != null && data.length > 0) {
                currentRecognizer.feedAudioData(data, data.length);
            } else {
                LogUtils2.w(TAG, "feedAudioData mCurrentRecognize is null or data null");
            }
        }

        public void setRecognizeCallback(AsrListener listener) throws RemoteException {
            recognizeCallback = listener;
        }

        /**
         * Replaces ttsCallback before speaking. The duplex value is 3 while external duplex
         * recording is on, else 4 for news, else -1; for example, news played during a duplex
         * session gets 3.
         */
        public void playTts(int engineType, String text, String speaker, boolean requestAudioFocus, String streamType, boolean mute, boolean playNews, String userId, SpeechStateListener listener, Bundle params) throws RemoteException {
            ttsCallback = listener;
            if (ttsPlayer != null) {
                int duplex;
                if (extRecording && extRecorder instanceof DuplexRecorder) {
                    duplex = 3;
                } else {
                    duplex = playNews ? 4 : -1;
                }
                ttsPlayer.speak(engineType, text, speaker, requestAudioFocus, duplex, streamType, mute, userId);
            } else {
                LogUtils2.w(TAG, "TtsPlayer not initialized!");
            }
        }

        public void playTtsText(String text, SpeechStateListener listener) throws RemoteException {
            ttsCallback = listener;
            if (ttsPlayer != null) {
                // Uses the same duplex rule as playTts without the news case: 3 during external
                // duplex recording, otherwise -1.
                ttsPlayer.playAudio(text, extRecording && (extRecorder instanceof DuplexRecorder) ? 3 : -1);
            } else {
                LogUtils2.w(TAG, "TtsPlayer not initialized!");
            }
        }

        /**
         * Focus is kept during duplex external recording so the running session keeps its audio.
         */
        public void stopTtsAndAbandonFocus(boolean abandon) throws RemoteException {
            if (abandon) {
                if (!(extRecording && extRecorder instanceof DuplexRecorder)) {
                    AudioFocusManager.getInstance(AgentApplication.getAppContext()).abandonFocus();
                } else {
                    LogUtils2.d(TAG, "duplex abandon foucs skip!");
                }
            }
            if (ttsPlayer != null) {
                ttsPlayer.stop();
            } else {
                LogUtils2.w(TAG, "TtsPlayer not initialized!");
            }
        }

        public void resumeTts() throws RemoteException {
            if (ttsPlayer != null) {
                ttsPlayer.pause();
            } else {
                LogUtils2.w(TAG, "TtsPlayer not initialized!");
            }
        }

        public void stopTts() throws RemoteException {
            if (ttsPlayer != null) {
                ttsPlayer.resume();
            } else {
                LogUtils2.w(TAG, "TtsPlayer not initialized!");
            }
        }

        public boolean isTtsPlaying() throws RemoteException {
            if (ttsPlayer != null && ttsPlayer.isNewsPlaying()) {
                return true;
            }
            return false;
        }

        public boolean isTtsPaused() throws RemoteException {
            if (ttsPlayer != null && ttsPlayer.isEngineSpeaking()) {
                return true;
            }
            return false;
        }

        public void setEngineEnabled(boolean enable) throws RemoteException {
            enableSdkNetwork(enable);
        }

        public void flushLogs() throws RemoteException {
            LocalTtsUtil.updateTtsFilesAsync();
        }

        /**
         * Starts a contact upload directly, with no process check and no retry: if one is already
         * uploading, the request is dropped. When contacts are ready they are uploaded and the
         * cache is cleared 20000 ms later.
         */
        public void updateHotwordsAndContacts() throws RemoteException {
            if (!hotwordUploadEnabled) {
                LogUtils2.i(TAG, "updateContactAndHotWord can not update");
                return;
            }
            synchronized (SmartVoiceService.class) {
                if (contactUploadTask == null || !contactUploadTask.isUploading()) {
                    contactUploadTask = new HotwordUploader();
                    if (contactUploader == null) {
                        contactUploader = new ContactSlotCache();
                    }
                    contactUploader.requestContacts(new ContactSlotCache.ContactCallback() {
                        @Override
                        public void onContactsReady(String[] str) {
                            contactUploadTask.upload(HotwordUploader.CONTACTS, str);
                            if (mainHandler != null) {
                                mainHandler.removeMessages(msgUpdateContacts);
                                mainHandler.sendEmptyMessageDelayed(msgUpdateContacts, 3600000 / 180L);
                            }
                        }
                    });
                }
            }
        }

        public int getEngineMode() throws RemoteException {
            return engineMode;
        }

        /**
         * Re-arms the ready report: INIT_CALLBACK goes back to INITED, so the next initAsrSdkReal
         * tells the newly bound client again.
         */
        public void onBound() throws RemoteException {
            if (initStatus.getRecognizeStatus() == InitStatus.INIT_CALLBACK) {
                initStatus.setRecognizeStatus(InitStatus.INITED);
            }
            LogUtils2.d(TAG, "onBound " + initStatus);
        }

        public void setPrivacyCallback(PrivacyMarker callback) throws RemoteException {
            privacyCallback = callback;
        }

        /**
         * Ignored until the SDK is up; SDK init applies the stored user-experience setting itself
         * when it succeeds.
         */
        public void setSaveEnable(boolean enable) throws RemoteException {
            if (initStatus.getOnlineStatus() == InitStatus.INITED) {
                updateSaveEnable(enable);
            }
        }

        /**
         * Only the offline_ability key is handled; its config_values bundle goes to ModelManager.
         */
        public void updateOfflineConfig(Bundle bundle) throws RemoteException {
            if (bundle != null && TextUtils.equals("offline_ability", bundle.getString("config_key"))) {
                Bundle config = bundle.getBundle("config_values");
                ModelManager.getInstance(AgentApplication.getAppContext()).updateConfig(config);
            }
        }

        /**
         * The web event listener reads reportListener at each event, so it follows later
         * replacements; events are sent with an empty name and type 101, and failures are logged.
         */
        public void setReportListener(DataReportListener listener) throws RemoteException {
            reportListener = listener;
            WebEventConfig.setListener(new WebEventListener() {
                @Override
                public void onEvent(Map<String, String> params) {
                    try {
                        reportListener.onReport("", params, 101);
                    } catch (Exception e) {
                        LogUtils2.w(TAG, "vhs report fail!");
                    }
                }
            });
        }
    }

    void setOfflineFlag(boolean offline) {
        offlineFlag = offline;
    }

    /**
     * Sends a request only when network use is allowed and the value differs from saveEnabled;
     * saveListener applies the result.
     */
    void updateSaveEnable(final boolean enable) {
        if (netEnabled && enable != saveEnabled) {
            SpeechSdkInit.setSaveEnable(enable, getSdkParams().onlyId, saveListener);
        }
    }

    /**
     * Defaults to true when nothing is stored.
     */
    boolean loadSaveEnable() {
        return (Boolean) AgentPreferences.getValue("key_privacy_save_file", "key_save_enable", true);
    }

    void storeSaveEnable(boolean save) {
        AgentPreferences.putValue("key_privacy_save_file", "key_save_enable", save);
    }

    /**
     * Final text goes through the replacement table and partial text stays raw; the last AsrOutput
     * argument is always -1.
     */
    private AsrOutput buildAsrOutput(String rawText, boolean isOffline, boolean isLast) {
        String text = rawText;
        if (isLast) {
            text = replaceAsrWords(rawText);
        }
        return new AsrOutput(text, isLast, isOffline, -1);
    }

    public static SmartVoiceService getInstance() {
        return instance;
    }

    /**
     * Uses the saved remote lists when present, otherwise the resource arrays; entry i of src maps
     * to entry i of dest, so dest must be at least as long as src. Clearing first drops entries
     * left by an earlier load.
     */
    private void loadReplaceWords() {
        replaceWords.clear();
        if (PropertiesReceiver.hasSavedHotWords()) {
            String[] src = PropertiesReceiver.splitByAmpersand(AgentPreferences.getValue("hot_words_list", "replace_src_asr_config", "null"));
            String[] dest = PropertiesReceiver.splitByAmpersand(AgentPreferences.getValue("hot_words_list", "replace_dest_asr_config", "null"));
            for (int i = 0; i < src.length; i++) {
                replaceWords.put(src[i], dest[i]);
            }
        } else {
            String[] src = AgentApplication.getAppContext().getResources().getStringArray(R.array.replace_src_asr);
            String[] dest = AgentApplication.getAppContext().getResources().getStringArray(R.array.replace_dest_asr);
            for (int i = 0; i < src.length; i++) {
                replaceWords.put(src[i], dest[i]);
            }
        }
    }

    /**
     * Applies only the first key, in map iteration order, that occurs in the text and returns at
     * once; replaceAll treats that key as a regular expression. Only when no key matched is a
     * trailing ideographic full stop removed, so such a text loses just that last character.
     */
    private String replaceAsrWords(final String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        for (String key : replaceWords.keySet()) {
            if (str.contains(key)) {
                return str.replaceAll(key, replaceWords.get(key));
            }
        }
        if (str.endsWith("\u3002")) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Builds the SDK parameters once and caches them; only isNetEnable is refreshed on each call.
     * The first build in an install reads the device ids from the system and saves them as JSON,
     * and later builds restore them from that JSON, so the first build also fixes useNewAppId.
     */
    public SpeechSdkParams getSdkParams() {
        if (sdkParams == null) {
            sdkParams = new SpeechSdkParams();
            String deviceInfoJson = (String) AgentPreferences.getValue("product_info_file", "product_info_detail", "");
            Gson gson = new Gson();
            sdkParams.versionCode = DeviceInfo.getAppVersionCode(AgentApplication.getAppContext()) + "";
            sdkParams.productVersion = FtBuild.getProductVersion();
            if (TextUtils.isEmpty(deviceInfoJson)) {
                String vaid = IdProvider.getVaid();
                String onlyId;
                // From Android Q on, the IMEI is used only when there is no VAID, otherwise onlyId
                // is empty; before Q it is the IMEI, or a fixed placeholder when the IMEI is
                // empty.
                if (SpecialStateBaseUtil.isAndroidQOrLater()) {
                    if (TextUtils.isEmpty(vaid)) {
                        onlyId = ImeiProvider.getImei();
                    } else {
                        onlyId = "";
                    }
                } else {
                    onlyId = ImeiProvider.getImei();
                }
                if (!SpecialStateBaseUtil.isAndroidQOrLater() && TextUtils.isEmpty(onlyId)) {
                    onlyId = "012345678987654";
                }
                boolean isInOldProductList = SpeechEngineConfig.isInOldProductList();
                // Example: a product in the old list and not in the new list gets false; every
                // other combination gets true.
                useNewAppId = !isInOldProductList || SpeechEngineConfig.isInNewProductList();
                sdkParams.newAppId = "";
                sdkParams.vaid = vaid;
                sdkParams.onlyId = onlyId;
                sdkParams.property = SystemPropertyUtil.getProperty("ro.product.model", "unknown");
                sdkParams.productName = FtBuild.getProductName();
                sdkParams.pkgName = AgentApplication.getApplication2().getPackageName();
                Map<String, Object> map = new HashMap<>();
                map.put("vaid", vaid);
                map.put("imei", onlyId);
                map.put("property", sdkParams.property);
                map.put("product_name", sdkParams.productName);
                map.put("pkg", sdkParams.pkgName);
                map.put("useNewAppId", useNewAppId ? "true" : "false");
                String json = gson.toJson(map);
                AgentPreferences.putValue("product_info_file", "product_info_detail", json);
                LogUtils2.i(TAG, "get info from sys");
            } else {
                SdkDeviceInfo devInfo = gson.fromJson(deviceInfoJson, SdkDeviceInfo.class);
                sdkParams.vaid = devInfo.getVaid();
                sdkParams.onlyId = devInfo.getImei();
                sdkParams.property = devInfo.getProperty();
                sdkParams.productName = devInfo.getProductName();
                sdkParams.pkgName = devInfo.getPkgName();
                useNewAppId = devInfo.isUseNewAppId();
                LogUtils2.i(TAG, "get info from json");
            }
        }

        LogUtils2.i(TAG, "mUseNewAppid: " + useNewAppId);
        LogUtils2.d(TAG, "" + sdkParams);
        sdkParams.isNetEnable = netEnabled;

        return sdkParams;
    }

    /**
     * Holds two progress states. online tracks SDK init: IDLE, INITIALIZING, INITED, and back to
     * IDLE on failure. recognize tracks engine init: IDLE, INITIALIZING, INITED, then
     * INIT_CALLBACK once the client has been told, back to INITED on onBound, and back to IDLE on
     * failure or lost readiness.
     */
    private static class InitStatus {
        public static int IDLE = 0;
        public static int INITIALIZING = 1;
        public static int INITED = 2;
        public static int INIT_CALLBACK = 3;

        private int onlineStatus = IDLE;
        private int recognizeStatus = IDLE;

        public int getOnlineStatus() {
            return onlineStatus;
        }

        public void setOnlineStatus(final int status) {
            onlineStatus = status;
        }

        public int getRecognizeStatus() {
            return recognizeStatus;
        }

        public void setRecognizeStatus(final int status) {
            recognizeStatus = status;
        }

        @Override
        public String toString() {
            return "online sdk :" + onlineStatus + ", recognize: " + recognizeStatus;
        }
    }
}
