/*
 * Runs one speech-recognition session at a time. It builds an interceptor chain on start: either a
 * record or a state stage, then cache, an optional VAD stage, an optional encoder stage and the
 * ASR stage. It relays ASR service callbacks to the listener dispatcher and the session manager,
 * and ends the session once the participating modules report their end. Setup runs initSession
 * first, which sets engineParams, the session manager and asrService, then initEngine. start may
 * run while initEngine is still pending, and initEngine then starts the ASR service itself.
 * Callbacks from other threads become messages handled by messageCallback on the work looper, and
 * the state and the bitmasks are shared between those threads under this object's monitor or
 * moduleLock.
 */
package com.vivo.speechsdk.param;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.speechsdk.interceptor.AsrInterceptor;
import com.vivo.speechsdk.interceptor.CacheInterceptor;
import com.vivo.speechsdk.interceptor.EncoderInterceptor;
import com.vivo.speechsdk.interceptor.RecordInterceptor;
import com.vivo.speechsdk.interceptor.StateInterceptor;
import com.vivo.speechsdk.interceptor.VadInterceptor;
import com.vivo.speechsdk.api.IEngine;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.asr.api.ASREngine;
import com.vivo.speechsdk.asr.api.IRecognizer;
import com.vivo.speechsdk.asr.api.IRecognizerListener;
import com.vivo.speechsdk.asr.api.IUpdateHotWordListener;
import com.vivo.speechsdk.worker.SpeechContext;
import com.vivo.speechsdk.b.interceptor.RealInterceptorChain;
import com.vivo.speechsdk.b.performance.PerformanceLog;
import com.vivo.speechsdk.tools.SdkToolClient;
import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.BundleUtils;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.common.utils.StringUtils;
import com.vivo.speechsdk.listener.RecognizerListenerHandler;
import com.vivo.speechsdk.listener.UpdateHotwordHandler;
import com.vivo.speechsdk.module.api.asr.ASRConstants;
import com.vivo.speechsdk.module.api.asr.ASRServiceListener;
import com.vivo.speechsdk.module.api.asr.IASRService;
import com.vivo.speechsdk.module.api.asr.ResultInfo;
import com.vivo.speechsdk.module.api.asr.SessionTracker;
import com.vivo.speechsdk.module.api.asr.UpdateHotwordListener;
import com.vivo.speechsdk.module.api.coder.ICoderFactory;
import com.vivo.speechsdk.module.api.coder.IEncoder;
import com.vivo.speechsdk.module.api.session.EngineInfo;
import com.vivo.speechsdk.module.api.session.HotwordInfo;
import com.vivo.speechsdk.module.api.session.ISessionFactory;
import com.vivo.speechsdk.module.api.session.ISessionManager;
import com.vivo.speechsdk.module.api.session.SessionListener;
import com.vivo.speechsdk.module.api.vad.IVadService;
import com.vivo.speechsdk.module.api.ym.YmFactory;

import java.io.File;
import java.util.Arrays;

// ASR recognizer that drives the interceptor pipeline and the ASR module for one session at a time.
public class AsrRecognizer implements IRecognizer, ASRServiceListener, SessionListener {

    // ===== Interceptor pipeline modules (mask bits) =====
    public static final int STAGE_ASR = 1 << 0;        // ASR engine
    /**
     * These bits fill two different masks. moduleMask and releasedMask track modules. In
     * stageMask, STAGE_WAIT_TIMEOUT marks that an error was reported or the ASR start failed, and
     * STAGE_RECORD marks that a non-empty result arrived.
     */
    public static final int STAGE_WAIT_TIMEOUT = 1 << 1;
    public static final int STAGE_RECORD = 1 << 2;
    public static final int STAGE_CACHE = 1 << 3;
    public static final int STAGE_VAD = 1 << 4;
    public static final int STAGE_ENCODER = 1 << 5;

    // ===== Main-thread messages =====
    public static final int MSG_SPEECH_START = 101;
    /**
     * These are the message "what" codes read by messageCallback. MSG_TIMEOUT shares the MSG_ERROR
     * branch, and arg1 always carries a module bit for MSG_END.
     */
    public static final int MSG_SPEECH_END = 102;
    public static final int MSG_RECORD_START = 103;
    public static final int MSG_RECORD_END = 104;
    public static final int MSG_EVENT = 105;
    public static final int MSG_ERROR = 106;
    public static final int MSG_END = 107;
    public static final int MSG_VOLUME = 108;
    public static final int MSG_TIMEOUT = 109;
    public static final int MSG_RESERVED_110 = 110;
    public static final int MSG_RESERVED_111 = 111;

    private static final String LOG_TAG = "Recognizer";

    // ===== Global constants =====
    private static final int DELAY_SHORT_MS = 1000;
    private static final int DELAY_LONG_MS = 2000;
    private static final int DELAY_UNIT_MS = 1000;

    // ===== Recognizer states =====
    private static final int STATE_IDLE = 0;
    /**
     * isListening counts STOPPING, CANCELLED and LISTENING as active. Only ENDED or IDLE lets
     * start open a new session.
     */
    private static final int STATE_STOPPING = 1;
    private static final int STATE_CANCELLED = 2;
    private static final int STATE_LISTENING = 3;
    private static final int STATE_ENDED = 4;

    // ===== Reserved values / init sentinel =====
    private static final int REASON_NONE = 0;
    private static final int REASON_SPEECH_END = 2;
    private static final int REASON_CANCEL = 4;
    /**
     * initResult holds this value until initEngine stores the service's init result. start treats
     * it as "init pending" and goes ahead, while any other non-zero value makes start fail.
     */
    private static final int NO_INIT_CODE = -1;

    /**
     * 60 * 1000 = 60000 ms. It is the delay of the MSG_TIMEOUT (code 30205) that start posts for
     * non-zero request modes that are not infinite.
     */
    private static final int ASR_TIMEOUT_MS = 60 * DELAY_UNIT_MS;

    // ===== Owned resources =====
    private IEngine engine;
    private RecognizerListenerHandler listenerDispatcher;
    /**
     * Set by initSession according to engineMode, read from module threads and the work looper.
     */
    private volatile IASRService asrService;

    private IEncoder encoder;

    private IVadService vadService;
    private ISessionManager sessionManager;

    // Start parameters and engine parameters
    private Bundle startParams;
    private Bundle engineParams;

    /**
     * Rebuilt on every start. Until the first start it is null, and controlPipeline, pushAudio and
     * pipelineEventWithArgs do nothing.
     */
    private RealInterceptorChain<byte[]> pipeline;

    // Wall clock at session start
    private volatile long startTimeMillis;
    // Bitmask of modules participating in this session
    private volatile int moduleMask = STAGE_CACHE;
    /**
     * Guards the read-modify-write of moduleMask and releasedMask. volatile alone would not make
     * the |= updates atomic.
     */
    private final Object moduleLock = new Object();
    // Bitmask of modules that reported EVENT_END
    private volatile int releasedMask = 0;
    // Recognizer-level state, see STATE_xx
    private volatile int state = STATE_IDLE;
    // Bitmask of session flags (error reported, result received)
    private volatile int stageMask = 0;
    /**
     * Written by initEngine and read by start to decide whether the ASR service can be started at
     * once.
     */
    private volatile int initResult = NO_INIT_CODE;

    /**
     * Taken from key_engine_mode in initSession, with a default of 1. It selects the ASR service,
     * whether an encoder is created and added, and whether VAD may be added; mode 4 never gets
     * VAD.
     */
    private int engineMode = 1;
    // Stop code reported by the VAD module on end
    private int vadStopCode = REASON_NONE;
    // Close code reported by the ASR module
    private int closeCode = 1001;

    /**
     * Listener callbacks go through the speech context's looper, while internal messages run on
     * the work looper via handler.
     */
    public AsrRecognizer(ASREngine.Builder builder) {
        this.engine = builder.getEngine();
        listenerDispatcher = new RecognizerListenerHandler(ModuleManager.getInstance().getSpeechContext().getLooper());
    }

    // Handles recognizer messages on the work looper.
    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            // Returning false lets the Handler's own handleMessage run afterwards, and for a plain
            // Handler that does nothing.
            switch (message.what) {
                case MSG_SPEECH_START:
                    SessionTracker.getInstance().track(4);
                    emitSessionState(2);
                    listenerDispatcher.onSpeechStart();
                    break;

                case MSG_SPEECH_END:
                    emitSessionState(4);
                    listenerDispatcher.onSpeechEnd();
                    // This locks the same monitor as the synchronized methods, so start, stop and
                    // cancel cannot interleave with the state check and the command.
                    synchronized (AsrRecognizer.this) {
                        if (isListening()) {
                            markStopping();
                            LogUtil.w(LOG_TAG, "stop reason | speech stop");
                            // markStopping leaves CANCELLED unchanged. A cancelled session
                            // therefore sends command 3, which cancelWithReason also uses; any
                            // other session sends command 2, which stop uses.
                            controlPipeline(state == STATE_STOPPING ? 2 : 3);
                        }
                    }
                    break;

                case MSG_RECORD_START:
                    PerformanceLog.stop("record start");
                    SessionTracker.getInstance().track(2);
                    emitSessionState(1);
                    listenerDispatcher.onRecordStart();
                    break;

                case MSG_RECORD_END:
                    emitSessionState(5);
                    listenerDispatcher.onRecordEnd();
                    break;

                case MSG_EVENT:
                    // Event 5002 comes from module event 10001, and the bundle's key_error_code
                    // value is forwarded to the session as event 21.
                    if (message.arg1 == 5002) {
                        int alreadyRecData = ((Bundle) message.obj).getInt("key_error_code");
                        notifySession(21, alreadyRecData, 0, null);
                    }
                    listenerDispatcher.onEvent(message.arg1, (Bundle) message.obj);
                    break;

                case MSG_TIMEOUT:
                // The 60-second timeout arrives here with arg1 = 30214? No: with arg1 = 30205, and
                // takes the same path as any error.
                case MSG_ERROR: {
                    notifySession(16, message.arg1, 0, null);
                    // Code 30214 only stops the session. It neither calls onError nor sets the
                    // error flag, so the end check may still pick the error code itself.
                    if (message.arg1 == 30214) {
                        synchronized (AsrRecognizer.this) {
                            if (isListening()) {
                                markStopping();
                                LogUtil.w(LOG_TAG, StringUtils.concat("stop reason0 | error ", Integer.valueOf(30214)));
                                controlPipeline(state == STATE_STOPPING ? 2 : 3);
                            }
                        }

                    } else {
                        synchronized (AsrRecognizer.this) {
                            if (isListening()) {
                                markStopping();
                                LogUtil.w(LOG_TAG, "stop reason1 | error " + message.arg1);
                                // Unlike the stop paths, other errors always send command 3,
                                // whatever the state.
                                controlPipeline(3);
                            }
                        }

                        // Only the first error reaches the listener. Setting the flag also makes
                        // onResult drop later results and skips the synthesized no-result error at
                        // end.
                        if (!hasStage(STAGE_WAIT_TIMEOUT)) {
                            markStage(STAGE_WAIT_TIMEOUT);
                            SpeechError err = new SpeechError(message.arg1, (String) message.obj);
                            listenerDispatcher.onError(err);
                        } else {
                            LogUtil.w(LOG_TAG, "stop reason2 | error : " + message.arg1 + " msg : " + (String) message.obj);
                        }
                    }

                    LogUtil.w(LOG_TAG, "stop reason3 | error : " + message.arg1 + " msg : " + (String) message.obj);
                }
                break;

                case MSG_VOLUME:
                    listenerDispatcher.onVolumeChanged(message.arg1, (byte[]) message.obj);
                    break;

                case MSG_END:
                    // Any module end clears a pending 60-second timeout.
                    handler.removeMessages(MSG_TIMEOUT);
                    markModuleReleased(message.arg1);

                    if (message.arg1 == STAGE_VAD) {
                        // The VAD stage reports its stop code in arg2, and the no-result error
                        // choice below uses it.
                        vadStopCode = message.arg2;
                    }
                    if (message.arg1 == STAGE_WAIT_TIMEOUT) {
                        controlPipeline(3);
                    }

                    LogUtil.i(LOG_TAG, String.format("EVENT_END | %d %s all module = %d already release module = %d %s",
                            message.arg1, describeStage(message.arg1), moduleMask, releasedMask,
                            String.valueOf(AsrRecognizer.this.hashCode())));

                    synchronized (AsrRecognizer.this) {
                        // For example, with record, cache and VAD the module mask is 4|8|16 = 28.
                        // Once those three are released, releasedMask equals 28 and ends the
                        // session only if it was cancelled or the error flag is set. An ASR end
                        // (bit 1) brings it to 29, which is above 28, and ends the session in any
                        // state.
                        boolean moduleDone = releasedMask == moduleMask;
                        boolean timedOut = state == STATE_CANCELLED || hasStage(STAGE_WAIT_TIMEOUT);
                        boolean done = releasedMask > moduleMask || (moduleDone && timedOut);

                        // Checking for ENDED keeps later MSG_END messages from ending the session
                        // twice or sending command 8 again.
                        if (done && state != STATE_ENDED) {
                            controlPipeline(8);

                            // This applies only to a session that was stopped, not cancelled, that
                            // got no non-empty result and reported no error; it then still
                            // receives one error.
                            if (!hasStage(STAGE_RECORD) && !hasStage(STAGE_WAIT_TIMEOUT) && state == STATE_STOPPING) {
                                long duration = System.currentTimeMillis() - startTimeMillis;
                                SpeechError error;
                                // For example, close code 1003 with VAD stop code 1 gives 30215 at
                                // 800 ms after start. At 1500 ms it gives 30214 unless engineMode
                                // is 2, in which case it gives 30206.
                                if (closeCode == 1003
                                        && duration < 1000
                                        && vadStopCode == 1) {
                                    error = new SpeechError(30215);

                                } else if (vadStopCode == 1
                                        && engineMode != 2) {
                                    error = new SpeechError(30214);
                                } else {
                                    error = new SpeechError(30206);
                                }
                                listenerDispatcher.onError(error);
                                LogUtil.w(LOG_TAG, StringUtils.concat("error no result ", Integer.valueOf(error.getCode())));
                            }

                            // After this, isListening is false, so start may open a new session
                            // and feedAudioData ignores data.
                            state = STATE_ENDED;

                            emitSessionState(10);
                            LogUtil.i(LOG_TAG, "session end");
                            // With a session manager, onEnd comes from onSessionFinished instead
                            // of from here.
                            if (sessionManager == null) {
                                SdkToolClient.getInstance().sendCode(10006, 0);
                                listenerDispatcher.onEnd();
                                LogUtil.i("Recognizer", "onEnd 1");
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Field initializers run in textual order, so messageCallback is already set when this Handler
     * is built.
     */
    private Handler handler = new Handler(ModuleManager.getInstance().workLooper(), messageCallback);

    @Override
    public synchronized void cancel() {
        // The reason is emitted to the session as the state event before the chain gets command 3.
        cancelWithReason(22);
    }

    @Override
    public void destroy() {
        // Without a chain, the ASR service is destroyed directly. Otherwise command 5 goes to the
        // chain, and the session manager is released in both cases.
        boolean isListening = isListening();
        cancelWithReason(23);
        LogUtil.i(LOG_TAG, "start destroy");
        if (null == pipeline) {
            if (asrService != null) {
                asrService.destroy();
            }
        } else {
            controlPipeline(5);
        }

        if (sessionManager != null) {
            sessionManager.release();
        }
        if (isListening) {
            // This timer is stopped in onSessionFinished when the engine reports it is destroyed.
            PerformanceLog.start("destroy delay");
        }
    }

    @Override
    public void feedAudioData(byte[] data, int length) {
        // Data is only taken while LISTENING, not while stopping or cancelled. For example, a
        // 640-byte array with length 320 is cut to its first 320 bytes, while a length of 640 or
        // more passes the array unchanged.
        if (state == STATE_LISTENING) {
            pushAudio(STAGE_RECORD, data != null && length < data.length ? Arrays.copyOf(data, length) : data);
        }
    }

    @Override
    public boolean isListening() {
        // A stopping or cancelled session still counts as active until MSG_END moves it to ENDED.
        return state == STATE_LISTENING || state == STATE_CANCELLED || state == STATE_STOPPING;
    }

    @Override
    public void onError(int error, String message) {
        // The error is always queued, even on the work looper, so it is handled after messages
        // already pending.
        handler.obtainMessage(MSG_ERROR, error, 0, message).sendToTarget();
    }

    @Override
    public void onEvent(int event, Bundle params) {
        // Translates ASR module event codes into listener event codes posted to the work looper,
        // or into session events.
        LogUtil.i(LOG_TAG, "module event " + ASRConstants.eventName(event) + " " + StringUtils.toString(params));
        switch (event) {
            case 10001: {
                int reserveCacheLen = params.getInt("key_error_code");
                SessionTracker.getInstance().error(reserveCacheLen);
                postMessage(MSG_EVENT, 5002, 0, params);
                break;
            } case 10002: {
                String sid = params.getString("key_sid");
                notifySession(7, 0, 0, sid);
                SessionTracker.getInstance().track(7);
                postMessage(MSG_EVENT, 5003, 0, params);
                break;
            } case 10003: {
                // Stored only for the no-result error choice made when the session ends.
                closeCode = params.getInt("key_close_code");
                break;
            } case 10004: {
                // The ASR module's end is reported under the STAGE_ASR bit, which start never adds
                // to moduleMask.
                postMessage(MSG_END, STAGE_ASR, 0, null);
                break;
            } case 10007: {
                postMessage(MSG_EVENT, 6000, 0, params);
                break;
            } case 10009: {
                postMessage(MSG_EVENT, 5009, 0, params);
                break;
            } case 10010: {
                int channel = params.getInt("key_net_reuse");
                SessionTracker.getInstance().track(5, channel);
                notifySession(17, channel, 0, null);
                break;
            } case 10011: {
                SessionTracker.getInstance().track(6);
                notifySession(20, 0, 0, params);
                break;
            } case 10012: {
                // Unlike the other events, this one goes straight to the dispatcher from the
                // calling thread.
                if (listenerDispatcher != null) {
                    listenerDispatcher.onEvent(5011, null);
                }
                break;
            } case 10013: {
                notifySession(19, 0, 0, params);
                break;
            } case 10014: {
                postMessage(MSG_EVENT, 5015, 0, params);
                break;
            } default:
                break;
        }
    }

    @Override
    public void onResult(ResultInfo resultInfo) {
        SessionTracker.getInstance().track(8);
        // Once an error was reported or the ASR start failed, results are dropped.
        if (hasStage(STAGE_WAIT_TIMEOUT)) {
            LogUtil.w(LOG_TAG, "drop onResult | " + resultInfo.toString());
            return;
        }
        if (LogUtil.isPrivateLog()) {
            LogUtil.v(LOG_TAG, "onResult | " + resultInfo.toString());
        }

        // NLU results (type 2) are not reported as event 6; they emit session event 15 below
        // instead.
        if (resultInfo.mResType != 2) {
            notifySession(6, resultInfo.mIsLast ? 1 : 0, engineMode, resultInfo.mResultJson);
        }

        // An empty result does not count as received and cannot trigger a stop.
        if (TextUtils.isEmpty(resultInfo.mResultJson)) {
            return;
        }

        // This flag suppresses the synthesized no-result error when the session ends.
        markStage(STAGE_RECORD);
        listenerDispatcher.onResult(resultInfo.mResType, resultInfo.mResultJson);
        // The chain is told about each result, with 1 when it is the last and 0 otherwise.
        pipelineEvent(7, resultInfo.mIsLast ? 1 : 0);

        if (resultInfo.mResType == 1) {
            if (resultInfo.mIsLast) {
                notifySession(14, resultInfo.mVadCode, 0, null);
                // A last type-1 result carrying code 10008 also raises listener event 5008.
                if (resultInfo.mCode == 10008) {
                    listenerDispatcher.onEvent(5008, null);
                }
                int vadCode = resultInfo.mVadCode;
                synchronized (AsrRecognizer.this) {
                    if (isListening()) {
                        markStopping();
                        LogUtil.i(LOG_TAG, "stop reason | isLast=true vadCode=" + resultInfo.mVadCode);
                        controlPipeline(state == STATE_STOPPING ? 2 : 3);
                    }
                }
            }
        }

        if (resultInfo.mResType == 2) {
            // NLU result
            emitSessionState(15);
            if (resultInfo.mIsLast) {
                synchronized (AsrRecognizer.this) {
                    if (isListening()) {
                        markStopping();
                        LogUtil.i(LOG_TAG, "stop reason | get nlu");
                        controlPipeline(state == STATE_STOPPING ? 2 : 3);
                    }
                }
            }
        }

        // A type-0 result stops the session on code 9 or on the last result.
        if (resultInfo.mResType == 0) {
            if (resultInfo.mCode == 9 || resultInfo.mIsLast) {
                synchronized (AsrRecognizer.this) {
                    if (isListening()) {
                        markStopping();
                        LogUtil.i(LOG_TAG, "stop reason | lasr code=9");
                        controlPipeline(state == STATE_STOPPING ? 2 : 3);
                    }
                }
            }
        }
    }

    // Final callback for this session.
    @Override
    public void onSessionFinished(Bundle bundle) {
        // The session manager calls this, because start registers this object as its listener; it
        // is the onEnd path used when a session manager exists.
        SdkToolClient.getInstance().sendBundle(10006, bundle);
        listenerDispatcher.onEvent(5010, bundle);
        listenerDispatcher.onEnd();

        if (bundle != null) {
            LogUtil.i(LOG_TAG, "onEnd | " + bundle.toString());
        } else {
            LogUtil.i(LOG_TAG, "onEnd | null");
        }

        // This closes the timer that destroy started while a session was active.
        if (engine.isDestroy()) {
            PerformanceLog.stop("destroy delay");
            LogUtil.w("Recognizer", "destroy thread delay");
        }
    }


    @Override
    public synchronized int start(Bundle params, IRecognizerListener listener) {
        // Only a finished, failed init rejects the call. A pending init (-1) lets the session
        // start and defers the ASR start to initEngine.
        if (initResult != NO_INIT_CODE && initResult != 0) {
            return 30001;
        }

        // Returns 30211 while a session is listening, stopping or cancelled.
        if (isListening()) {
            return 30211;
        }

        PerformanceLog.start("record start");
        // buildRequest adds a request id, and the engine parameters are then merged in before the
        // check.
        startParams = buildRequest(params);
        BundleUtils.merge(startParams, engineParams);
        int errorCode = ParamChecker.checkStart(startParams);
        if (errorCode != 0) {
            return errorCode;
        }

        SessionTracker.getInstance().track(1);
        // This needs a session manager from a successful initSession; it is called without a null
        // check.
        sessionManager.setSessionListener(this);
        notifySession(0, 0, 0, startParams);

        // The cache stage is always added, so its bit is the starting module set. The release and
        // flag masks are cleared for the new session.
        moduleMask = STAGE_CACHE;
        releasedMask = 0;
        stageMask = 0;
        listenerDispatcher.setListener(listener);
        state = STATE_LISTENING;
        startTimeMillis = System.currentTimeMillis();

        // Step 1: build the interceptor pipeline
        pipeline = new RealInterceptorChain<>(handler, startParams);
        boolean needRecord = startParams.getBoolean("key_inner_record", true);
        boolean volEnabled = startParams.getBoolean("key_volume_enable", true);
        // When internal recording is off, a StateInterceptor takes the first place and no record
        // bit joins the end check.
        if (needRecord) {
            pipeline.addInterceptor(new RecordInterceptor());
            markModule(STAGE_RECORD);
            LogUtil.d(LOG_TAG, "add RecordInterceptor");
        } else {
            pipeline.addInterceptor(new StateInterceptor());
            LogUtil.d(LOG_TAG, "add NullRecordInterceptor");
        }

        pipeline.addInterceptor(new CacheInterceptor(volEnabled, false));

        boolean needVad = startParams.getBoolean("key_vad_enable", true);
        int shotMode = startParams.getInt("key_request_mode");
        boolean denoiseOn = startParams.getBoolean("key_denoise");
        // VAD is added when the request mode is non-zero or denoising is on
        if (needVad && engineMode != 4 && (shotMode != 0 || denoiseOn)) {
            vadService = (IVadService) ModuleManager.getInstance().getService("Vad", startParams, ModuleManager.getInstance().workLooper());
            if (vadService == null) {
                // A missing VAD service returns the session to IDLE and gives 11000 to the caller.
                state = STATE_IDLE;
                return 11000;
            }
            pipeline.addInterceptor(new VadInterceptor(vadService, engineMode));
            markModule(STAGE_VAD);
            LogUtil.d(LOG_TAG, "add VadInterceptor");
        }
        if (startParams.getBoolean("key_encode_enable", true)) {
            // The encoder stage is added only in engine mode 1, even though initSession also
            // creates an encoder for modes 3, 5 and 6.
            if (engineMode == 1) {
                int opusType = startParams.getInt("key_opus_type", 1);
                pipeline.addInterceptor(new EncoderInterceptor(encoder, opusType));
                markModule(STAGE_ENCODER);
                LogUtil.d(LOG_TAG, "add EncoderInterceptor");
            }
        }
        // Command 0 reaches the chain before the ASR interceptor is appended. Command 1 follows
        // only after the ASR service starts, here or in initEngine.
        pipeline.start(0);

        // Step 2: register the ASR interceptor
        pipeline.addInterceptor(new AsrInterceptor(asrService, startParams, ModuleManager.getInstance().workLooper()));
        // If init is still pending, nothing starts here; initEngine sees the session is listening
        // and starts the service itself.
        if (initResult == 0) {
            errorCode = asrService.start(startParams);
            if (errorCode == 0) {
                pipeline.start(1);
                LogUtil.d(LOG_TAG, "add ASRInterceptor on start");

                // The 60-second timeout is armed only for non-zero request modes that are not
                // infinite.
                if (startParams.getInt("key_request_mode") != 0
                        && !startParams.getBoolean("key_infinite", false)) {
                    final Message timeoutMessage = Message.obtain(handler, MSG_TIMEOUT, 30205, 0);
                    handler.sendMessageDelayed(timeoutMessage, ASR_TIMEOUT_MS);
                }

                // When key_delay_crash_for_test is present, a NullPointerException is thrown on
                // the work looper after the given milliseconds.
                if (startParams.containsKey("key_delay_crash_for_test")) {
                    int time = startParams.getInt("key_delay_crash_for_test");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            throw new NullPointerException("key_delay_crash_for_test");
                        }
                    }, time);
                }
            } else {
                // A failed ASR start sets the error flag and sends command 3, and its code is
                // returned to the caller.
                markStage(STAGE_WAIT_TIMEOUT);
                pipeline.start(3);
            }
        }

        SdkToolClient.getInstance().sendBundle(10004, startParams);
        // This is 0 when init is still pending, even though recognition has not started yet.
        return errorCode;
    }

    @Override
    public synchronized void stop() {
        // Command 2 goes out before the state changes, and both happen under the same lock.
        if (isListening()) {
            LogUtil.i(LOG_TAG, "doStop = " + state);
            emitSessionState(11);
            controlPipeline(2);
            markStopping();
        }
    }

    @Override
    public void updateHotWord(Bundle params, IUpdateHotWordListener listener) {
        // Without an ASR service, nothing happens and the listener is never called.
        if (asrService != null) {
            final UpdateHotwordHandler updateHotwordHandler = new UpdateHotwordHandler(ModuleManager.getInstance().getSpeechContext().getLooper(), listener);
            // Results are relayed through UpdateHotwordHandler on the speech context looper. A
            // failure is also reported to the session as a HotwordInfo with event 18, and a
            // success emits event 18.
            asrService.updateHotWord(params, new UpdateHotwordListener() {
                @Override
                public void onError(int code, String msg) {
                    HotwordInfo hotwordInfo = new HotwordInfo();
                    hotwordInfo.mError = code;
                    hotwordInfo.mMessage = msg;
                    notifySession(18, 0, 0, hotwordInfo);
                    updateHotwordHandler.onError(code, msg);
                }

                @Override
                public void onSuccess() {
                    emitSessionState(18);
                    updateHotwordHandler.onSuccess();
                }
            });
        }
    }

    /**
     * Sets a session flag bit in stageMask; hasStage reads it.
     */
    private void markStage(int module) {
        stageMask |= module;
    }

    /**
     * Controls modules only; does NOT change overall state.
     *
     * @param command interceptor control command.
     */
    private synchronized void controlPipeline(int command) {
        if (pipeline != null) {
            pipeline.start(command);
        }
    }

    private void postMessageWhat(int what) {
        postMessage(what, 0, 0, null);
    }

    /**
     * The parameter is a session event code, not the recognizer state field it shadows.
     */
    private void emitSessionState(int state) {
        notifySession(state, 0, 0, null);
    }

    /**
     * Mark a module as participating in this session.
     */
    private void markModule(int module) {
        synchronized (moduleLock) {
            moduleMask |= module;
        }
    }

    private void markModuleReleased(int module) {
        synchronized (moduleLock) {
            releasedMask |= module;
        }
    }

    public int initEngine() {
        // An empty business name falls back to the app id for the engine info.
        String bizName = engineParams.getString("key_business_name", "");
        String appId = engineParams.getString("key_appid");
        // Native libraries are loaded before the service init, which may depend on them.
        loadNativeLibraries(engineParams.getString("key_native_library"));

        notifySession(12, 0, 0, buildEngineInfo(TextUtils.isEmpty(bizName) ? appId : bizName));
        // Requires initSession to have set engineParams and asrService.
        initResult = asrService.init(engineParams, this);
        // The lock keeps start from slipping in between the isListening check and the deferred
        // service start.
        synchronized (AsrRecognizer.this) {
            // If the engine was destroyed during init, the recognizer is destroyed as well and
            // 30002 is returned.
            if (engine.isDestroy()) {
                LogUtil.i(LOG_TAG, "engine init end but user destoryed !!! ");
                destroy();
                return 30002;
            } else if (isListening()) {
                if (initResult != 0) {
                    handler.obtainMessage(MSG_ERROR, initResult, 0).sendToTarget();
                    LogUtil.w(LOG_TAG, "stop reason | engine init failed code " + initResult);
                } else {
                    int errorCode = asrService.start(startParams);
                    if (errorCode != 0) {
                        handler.obtainMessage(MSG_ERROR, errorCode, 0).sendToTarget();
                        LogUtil.w(LOG_TAG, "stop reason | engine start failed ");
                    } else {
                        pipeline.start(1);
                        LogUtil.i(LOG_TAG, "fireProcess EVENT_START on engine ready");
                    }
                }
            } else {
                LogUtil.w(LOG_TAG, "engine init | " + initResult);
            }
        }

        // The init result is reported to the session on every path except the destroyed case,
        // which returns early.
        notifySession(13, initResult, 0, null);
        SdkToolClient.getInstance().sendBundle(10003, engineParams);
        return initResult;
    }

    /**
     * Feed data into the pipeline.
     *
     * @param dataMask the data type passed to the pipeline.
     * @param data     PCM audio data.
     */
    private synchronized void pushAudio(int dataMask, byte[] data) {
        // The mask tells the chain what kind of data this is; feedAudioData passes STAGE_RECORD.
        if (pipeline != null) {
            pipeline.proceed(dataMask, data, 0, 0);
        }
    }

    private synchronized void pipelineEvent(int dataMask, int errorCode) {
        pipelineEventWithArgs(dataMask, errorCode, 0);
    }

    /**
     * Sends an event without data through the chain, carrying the code and one extra value.
     */
    public synchronized void pipelineEventWithArgs(int eventType, int errorCode, int data1) {
        if (pipeline != null) {
            pipeline.proceed(eventType, null, errorCode, data1);
        }
    }

    // Handles the message directly when already on the work looper, otherwise posts it.
    private void postMessage(int what, int errorCode, int data1, Object data2) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = errorCode;
        message.arg2 = data1;
        message.obj = data2;
        // On the work looper the message is handled at once, which keeps it ahead of queued
        // messages. From any other thread it is queued.
        if (Looper.myLooper() == handler.getLooper()) {
            messageCallback.handleMessage(message);
        } else {
            handler.sendMessage(message);
        }
    }

    private boolean hasStage(int stage) {
        return (stage & stageMask) != 0;
    }

    private Bundle buildRequest(Bundle params) {
        Bundle results = new Bundle();
        // The id is the absolute identity hash of a new Object, so it is not guaranteed to be
        // unique between requests.
        long requestId = Math.abs(new Object().hashCode());
        LogUtil.d(LOG_TAG, "request_id | " + requestId);
        results.putString("key_request_id", String.valueOf(requestId));
        // Caller parameters are copied after the id, so a caller-supplied key_request_id replaces
        // the generated one.
        results.putAll(params);
        return results;
    }

    private EngineInfo buildEngineInfo(String bizName) {
        // SDK version and package come from the speech context, with empty strings as fallbacks.
        SpeechContext context = ModuleManager.getInstance().getSpeechContext();
        EngineInfo info = new EngineInfo();
        info.bizName = bizName;
        info.ent = engineMode;
        info.mdName = "asr";
        info.mdVersion = context.getStringOr("key_sdk_version", "");
        info.initStartTime = System.currentTimeMillis();
        info.mPkg = context.getStringOr("key_package", "");
        return info;
    }

    private void markStopping() {
        // A cancelled session stays cancelled. Callers check isListening first, so IDLE and ENDED
        // are never changed here.
        if (state != STATE_STOPPING && state != STATE_CANCELLED) {
            state = STATE_STOPPING;
        }
    }

    public int initSession(Bundle params) {
        // The session manager is set up before the parameter check, so it exists even when later
        // steps fail.
        ISessionFactory sessionFactory = (ISessionFactory) ModuleManager.getInstance().getFactory("Session");
        if (sessionFactory == null) {
            LogUtil.w(LOG_TAG, "session module not found ");
            return 11000;
        }
        sessionManager = sessionFactory.getASRSessionManager();
        sessionManager.init(params, ModuleManager.getInstance().workLooper());

        // engineParams is a fresh Bundle filled from params, and initEngine and start read it
        // later.
        engineParams = new Bundle();
        BundleUtils.merge(engineParams, params);
        int errorCode = ParamChecker.checkEngineInit(engineParams);
        if (errorCode != 0) {
            return errorCode;
        }
        engineMode = engineParams.getInt("key_engine_mode", 1);
        // An encoder is required for every mode except 2 and 4, and a missing one returns 11000.
        if (engineMode != 2 && engineMode != 4) {
            ICoderFactory coderFactory = (ICoderFactory) ModuleManager.getInstance().getFactory("Opus");
            encoder = coderFactory == null ? null : coderFactory.createEncoderService(engineParams);
            if (encoder == null) {
                LogUtil.w(LOG_TAG, "encoder module not found ");
                return 11000;
            }

            errorCode = encoder.init(engineParams);
            if (errorCode != 0) {
                return errorCode;
            }
        }

        // Modes select the service: 1 online, 2 offline, 3 and 5 mixer, 4 from the Ym factory, 6
        // IPC. Any other mode returns 30113.
        if (engineMode == 1) {
            asrService = (IASRService) ModuleManager.getInstance().getService("ASROnline", engineParams, ModuleManager.getInstance().workLooper());
        } else if (engineMode == 2) {
            asrService = (IASRService) ModuleManager.getInstance().getService("ASROffline", engineParams, ModuleManager.getInstance().workLooper());
        } else if (engineMode == 3 || engineMode == 5) {
            asrService = (IASRService) ModuleManager.getInstance().getService("ASRMixer", engineParams, ModuleManager.getInstance().workLooper());
        } else if (engineMode == 4) {
            YmFactory ymFactory = (YmFactory) ModuleManager.getInstance().getFactory("Ym");
            if (null != ymFactory) {
                asrService = ymFactory.createASRService(engineParams);
            }
        } else if (engineMode == 6) {
            asrService = (IASRService) ModuleManager.getInstance().getService("ASRIpc", engineParams, ModuleManager.getInstance().workLooper());
        } else {
            return 30113;
        }

        // A service lookup that yields null, including a missing Ym factory, returns 11000.
        if (asrService == null) {
            LogUtil.w(LOG_TAG, "asr module not found ");
            return 11000;
        }

        return 0;
    }

    /**
     * Cancel an active session immediately.
     */
    private synchronized void cancelWithReason(int reason) {
        // State becomes CANCELLED after command 3. The end check then finishes as soon as the
        // released modules match the module set.
        if (isListening()) {
            LogUtil.i(LOG_TAG, "doCancel = " + state + " reason = " + reason);
            emitSessionState(reason);
            controlPipeline(3);
            state = STATE_CANCELLED;
        }
    }

    private void notifySession(int event, int arg1, int arg2, Object extra) {
        // Session events are dropped when no session manager was set.
        if (sessionManager != null) {
            sessionManager.event(event, arg1, arg2, extra);
        }
    }

    // Loads every file in the given directory as a native library.
    private void loadNativeLibraries(String path) {
        // Nothing is loaded for an empty path, a path that is not a directory, or an empty
        // listing.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File nativePath = new File(path);
        if (!nativePath.isDirectory()) {
            return;
        }

        File[] nativeFiles = nativePath.listFiles();
        if (nativeFiles == null || nativeFiles.length == 0) {
            return;
        }
        // An Exception or link error from one load is logged and the loop continues. listFiles gives no
        // guaranteed order.
        for (int i = 0; i < nativeFiles.length; i++) {
            try {
                LogUtil.i(LOG_TAG, nativeFiles[i].getAbsolutePath());
                System.load(nativeFiles[i].getAbsolutePath());
            } catch (Exception | UnsatisfiedLinkError e) {
                LogUtil.w(LOG_TAG, "System load faild " + nativeFiles[i].getAbsolutePath());
            }
        }
    }

    private String describeStage(int stage) {
        // Used only for the EVENT_END log; unknown bits give an empty string.
        switch (stage) {
            case STAGE_ENCODER:
                return "encoder stoped !! ";
            case STAGE_VAD:
                return "vad stoped !! ";
            case STAGE_CACHE:
                return "cache stoped !! ";
            case STAGE_RECORD:
                return "record stoped !! ";
            case STAGE_WAIT_TIMEOUT:
                return "wait timeout !! ";
            case STAGE_ASR:
                return "asr stoped !! ";
            default:
                return "";
        }
    }
}
