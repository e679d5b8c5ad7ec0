/*
 * Runs text-to-speech requests for one engine. initTts picks and initializes a TTS service by
 * engine mode. speak merges and validates parameters, wraps them in a waiting task and calls
 * doStart, which either starts it at once or keeps re-posting MSG_START until the previous session
 * ends. All tasks share the handler, so their progress, error and end messages reach the callback,
 * which forwards them through the EventDispatcher and mirrors many of them as numeric session
 * events. An optional key_next_text becomes a pre-synthesized task that a later speak with
 * matching parameters plays directly.
 */
package com.vivo.speechsdk.synthesis;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.speechsdk.api.IEngine;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.common.utils.BundleUtils;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.common.utils.SessionUtils;
import com.vivo.speechsdk.common.utils.StringUtils;
import com.vivo.speechsdk.module.api.session.EngineInfo;
import com.vivo.speechsdk.module.api.session.ISessionFactory;
import com.vivo.speechsdk.module.api.session.ISessionManager;
import com.vivo.speechsdk.module.api.session.SessionInfo;
import com.vivo.speechsdk.module.api.session.SessionListener;
import com.vivo.speechsdk.module.api.tts.AudioInfo;
import com.vivo.speechsdk.module.api.tts.ITTSService;
import com.vivo.speechsdk.module.api.ym.YmFactory;
import com.vivo.speechsdk.synthesis.dispatch.EventDispatcher;
import com.vivo.speechsdk.tts.api.ISynthesize;
import com.vivo.speechsdk.tts.api.ISynthesizeProListener;
import com.vivo.speechsdk.worker.SpeechContext;

public class Synthesizer implements SessionListener, ISynthesize {

    // Handler message codes posted by synthesis tasks
    public static final int MSG_BUFFER_PROGRESS = 300;
    public static final int MSG_SPEAK_BEGIN = 301;
    public static final int MSG_ERROR = 302;
    public static final int MSG_SESSION_END = 303;
    public static final int MSG_PRE_SYNTHESIZE = 304;
    public static final int MSG_RESERVED = 305;
    public static final int MSG_PLAY_PROGRESS = 306;
    public static final int MSG_SPEAK_PAUSED = 307;
    public static final int MSG_SPEAK_RESUMED = 308;
    public static final int MSG_PLAY_COMPLETED = 309;
    public static final int MSG_EVENT = 310;
    /**
     * EVENT_NET_REUSE is never a message what-code; it arrives as arg1 of MSG_EVENT and is
     * reported only to the session manager.
     */
    public static final int EVENT_NET_REUSE = 311;
    private static final String TAG = "Synthesizer";
    private static final int STATE_STARTED = 1;
    private static final int STATE_IDLE = 2;
    private static final int STATE_STOPPED = 3;
    /**
     * MSG_START is used only inside this class: doStart posts it to itself to retry a start while
     * the previous session is still running.
     */
    private static final int MSG_START = 100;
    private final IEngine engine;
    private final Looper looper;
    private volatile ITTSService ttsService;
    /**
     * Starts at 2, which is STATE_IDLE, so the first speak after construction starts without
     * waiting.
     */
    private volatile int state = 2;
    /**
     * Passed as arg1 of each buffer-progress session event; on every start it is reset from
     * key_opus_type, which defaults to 1.
     */
    private int opusType = 1;
    private Handler handler;
    /**
     * currentTask is the one being played, and the target of pause, resume and the callback's
     * request ids. nextTask is the pre-synthesized follow-up. waitTask is built by speak and
     * cleared by doStart or stop.
     */
    private SynthesisTask currentTask;
    private SynthesisTask nextTask;
    private SynthesisTask waitTask;
    private ISessionManager sessionManager;
    private EventDispatcher eventDispatcher;
    private ISynthesizeProListener speakListener;
    /**
     * Set by initTts from key_engine_mode; it selects the service there and is passed to the
     * validator and to each task.
     */
    private int engineMode;
    /**
     * Runs on the builder's looper. Most cases read currentTask's request id, so they rely on
     * startInternal having promoted a task before any task posts messages.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_SPEAK_BEGIN:
                    sendStateEvent(2);
                    eventDispatcher.onSpeakBegin(currentTask.getRequestId());
                    LogUtil.d(TAG, "onSpeakBegin");
                    break;
                case MSG_PRE_SYNTHESIZE:
                    // Starts the follow-up synthesis only if the pre-synthesized task still has
                    // status 0; tasks with any other status are left as they are.
                    if (null != nextTask) {
                        if (nextTask.getStatus() == 0) {
                            nextTask.startSynthesis();
                            LogUtil.i(TAG, "pre-synthesized start | "
                                    + nextTask.getText());
                        }
                    }
                    break;
                case MSG_PLAY_COMPLETED:

                    sendStateEvent(4);
                    eventDispatcher.onPlayCompleted(currentTask.getRequestId());
                    LogUtil.d(TAG, "onPlayCompleted");

                    break;
                case MSG_PLAY_PROGRESS:
                    // The same bundle reaches the listener twice: as onPlayProgress with its
                    // parsed positions and as raw event 6002.
                    Bundle bundle = (Bundle) message.obj;
                    int beginPos = bundle.getInt("key_bpos");
                    int endPos = bundle.getInt("key_epos");
                    int progress = bundle.getInt("key_percent");
                    bundle.getInt("key_frame_count", 0);
                    eventDispatcher.onPlayProgress(progress, beginPos,
                            endPos, currentTask.getRequestId());
                    eventDispatcher.onEvent(6002, bundle, currentTask.getRequestId());
                    break;
                case MSG_START:
                    doStart((Bundle) message.obj, message.arg1);
                    break;
                case MSG_BUFFER_PROGRESS:
                    AudioInfo info = (AudioInfo) message.obj;
                    // Returning false here skips both the listener and the session events for a
                    // message that carries no audio info.
                    if (info == null) {
                        return false;
                    }
                    // The frame is copied to exactly mFrameLength bytes, so the listener gets its
                    // own array independent of info, which is recycled at the end of this case.
                    byte[] frame = null;
                    if (info.mFrame != null) {
                        frame = new byte[info.mFrameLength];
                        System.arraycopy(info.mFrame, 0, frame, 0, info.mFrameLength);
                    }

                    eventDispatcher.onBufferProgress(info.mProgress, info.mBeginPos, info.mEndPos, frame, currentTask.getRequestId());
                    // A non-zero total length is published as event 6003. Its type is "calculate"
                    // when arg1 is 0 and "absolute" for any other value, and arg2 becomes
                    // key_one_word_byte.
                    if (info.mTotalFrameLength != 0) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("key_total_byte", info.mTotalFrameLength);
                        bundle1.putInt("key_one_word_byte", message.arg2);
                        bundle1.putString("key_total_byte_type", message.arg1 == 0 ? "calculate" : "absolute");
                        eventDispatcher.onEvent(6003, bundle1, currentTask.getRequestId());
                    }
                    // The session manager receives the same AudioInfo before recycle, so recycle
                    // must stay the last use of info.
                    sendSessionEvent(3, opusType, 0, info);
                    info.recycle();
                    break;
                case MSG_SPEAK_PAUSED:
                    eventDispatcher.onSpeakPaused(currentTask.getRequestId());
                    LogUtil.d(TAG, "onSpeakPaused");
                    break;
                case MSG_SPEAK_RESUMED:
                    eventDispatcher.onSpeakResumed(currentTask.getRequestId());
                    LogUtil.d(TAG, "onSpeakResumed");
                    break;
                case MSG_SESSION_END:
                    synchronized (Synthesizer.this) {
                        // Only the first end after a start acts. It returns state to idle, which
                        // lets a re-posted MSG_START proceed, and any later duplicate end message
                        // is ignored.
                        if (state != STATE_IDLE) {
                            state = STATE_IDLE;
                            LogUtil.d(TAG, "session end " + currentTask.getRequestId());
                            sendStateEvent(10);
                            // Without a session manager, onEnd is sent here; with one, onEnd comes
                            // later through onSessionFinished.
                            if (null == sessionManager) {
                                eventDispatcher.onEnd(currentTask.getRequestId());
                                LogUtil.i(TAG, "onEnd 1");
                            }
                        }
                    }
                    break;
                case MSG_ERROR:
                    // The session manager learns of the error before any task is stopped. Tasks
                    // are released only while currentTask is still playing, and state then becomes
                    // STATE_STOPPED rather than idle, so a new start keeps waiting until a
                    // MSG_SESSION_END sets idle.
                    sendSessionEvent(16, message.arg1, 0, null);
                    synchronized (Synthesizer.this) {
                        if (isSpeaking()) {
                            state = STATE_STOPPED;
                            LogUtil.i(TAG, "stop reason | " + "error");
                            stopTasks("error");
                        }
                    }

                    // arg1 carries the error code and obj the message text; the error is reported
                    // under currentTask's request id.
                    SpeechError error = new SpeechError(message.arg1, (String) message.obj);
                    eventDispatcher.onError(error, currentTask.getRequestId());
                    LogUtil.e(TAG, "onError =" + error);
                    break;

                case MSG_EVENT:
                    // Net-reuse counts go only to the session manager, as event 17; the listener
                    // never sees them.
                    if (message.arg1 == EVENT_NET_REUSE) {
                        int reuseCount = ((Bundle) message.obj).getInt("key_net_reuse");
                        sendSessionEvent(17, reuseCount, 0, null);

                    } else if (message.arg1 == 5003) {
                        // Event 5003 hands its key_tts_sid string to the session manager as event
                        // 7 and is also forwarded to the listener.
                        String sid = ((Bundle) message.obj).getString("key_tts_sid");
                        sendSessionEvent(7, 0, 0, sid);
                        eventDispatcher.onEvent(message.arg1, (Bundle) message.obj, currentTask.getRequestId());
                    } else {
                        // Event 5002 also reports key_error_code to the session manager as event
                        // 20; every event other than net reuse reaches the listener.
                        if (message.arg1 == 5002) {
                            int retCode = ((Bundle) message.obj).getInt("key_error_code");
                            sendSessionEvent(20, retCode, 0, null);
                        }
                        eventDispatcher.onEvent(message.arg1, (Bundle) message.obj, currentTask.getRequestId());
                    }
                    LogUtil.i(TAG, "onEvent msg.arg1=" + message.arg1 + " Bundle=" + message.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Copy of the initTts parameters. speak merges it into each request's bundle, so initTts must
     * have run before speak.
     */
    private Bundle mergedParams;

    /**
     * The handler, and with it every task message and MSG_START, runs on the builder's looper, so
     * setLooper is required before build. Listener callbacks instead go through a dispatcher bound
     * to the SpeechContext looper.
     */
    public Synthesizer(SynthesizerBuilder builder) {
        handler = new Handler(builder.looper, callback);
        looper = builder.looper;
        engine = builder.engine;
        eventDispatcher = new EventDispatcher(ModuleManager.getInstance().getSpeechContext().getLooper());
    }


    @Override
    public synchronized void destroy() {
        LogUtil.i(TAG, "start destroy ");
        // Pending task and MSG_START messages are dropped first, so none of them is dispatched for
        // the tasks being released below.
        handler.removeCallbacksAndMessages(null);
        sendStateEvent(11);
        stopTasks("user destroy");
        if (null != ttsService) {
            ttsService.destroy();
        }
        if (null != sessionManager) {
            sessionManager.release();
        }
    }


    @Override
    public Bundle getSupportSpeakers() {
        // Returns null when no service is initialized or the service reports no speakers;
        // otherwise it returns the raw speaker string under key_support_speakers.
        if (null != ttsService) {
            String s = ttsService.getSupportSpeakers();
            if (!TextUtils.isEmpty(s)) {
                Bundle bundle = new Bundle();
                bundle.putString("key_support_speakers", s);

                return bundle;
            }
        }
        return null;
    }

    @Override
    public boolean isSpeaking() {
        // True only while a current task exists and reports that it is playing; false before the
        // first start.
        return null != currentTask && currentTask.isPlaying();

    }

    @Override
    public void onSessionFinished(Bundle extras) {
        // The session manager's end callback, registered in startInternal. It reports the end for
        // the current task, and extras are only logged.
        eventDispatcher.onEnd(currentTask.getRequestId());
        if (null != extras) {
            LogUtil.i(TAG, "onEnd | " + extras.toString() + " " + currentTask.getRequestId());
        } else {
            LogUtil.i(TAG, "onEnd | " + currentTask.getRequestId());
        }
    }

    @Override
    public void pause() {
        LogUtil.i(TAG, "user pause");
        if (null != currentTask) {
            currentTask.pause();
        }
    }

    @Override
    public void resume() {
        LogUtil.i(TAG, "user resume");
        if (null != currentTask) {
            currentTask.resume();
        }
    }

    @Override
    public synchronized int speak(Bundle params, ISynthesizeProListener listener) {
        // The request id is removed from the caller's bundle and the bundle is then copied, so the
        // merge below and any later task changes do not reach the caller.
        int requestId = params.getInt("key_request_id");
        params.remove("key_request_id");
        params = new Bundle(params);
        mergeParams(params, mergedParams);

        SpeechContext context = ModuleManager.getInstance().getSpeechContext();
        Context ctx = context.getContext();
        // A validation error is returned without touching any task, the listener or state.
        int errorCode = ParamValidator.validate(params, engineMode, ctx);

        if (errorCode != 0) {
            return errorCode;
        }

        // The listener is stored beside waitTask and is handed to the dispatcher only when doStart
        // actually starts the request.
        waitTask = createTask(params, false, requestId);
        speakListener = listener;
        doStart(params, requestId);
        return 0;
    }

    @Override
    public void stop() {
        LogUtil.i(TAG, "user stop");
        // Clearing waitTask first makes any MSG_START still queued fall into doStart's last branch
        // instead of starting. state is left for MSG_SESSION_END to reset.
        waitTask = null;
        speakListener = null;
        sendStateEvent(11);
        stopAll();
    }

    @Override
    public void uploadText(final String text) {
        DefaultThreadCachePool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pooled thread with a fresh request id; the text is dropped if no
                // service exists yet.
                if (ttsService != null) {
                    long reqId = SessionUtils.generateReqId();
                    ttsService.uploadText(text, reqId);
                }
            }

        });
    }

    private void sendStateEvent(int what) {
        sendSessionEvent(what, 0, 0, null);
    }

    private int promoteNextTask(Bundle params, String text) {
        // Makes the waiting task current and starts playing it, then builds the follow-up from
        // text; the returned code is the one from startPlay.
        currentTask = waitTask;
        int errCode = currentTask.startPlay(params);
        prepareNextTask(params, text);
        return errCode;

    }

    public int initTts(Bundle params) {

        // For the engine info, an empty business name falls back to the app id.
        String bizName = params.getString("key_business_name", "");
        String appID = params.getString("key_appid");
        engineMode = params.getInt("key_engine_mode", 1);
        // A separate copy is kept, so later changes to params do not alter the defaults merged
        // into each speak.
        mergedParams = new Bundle();
        BundleUtils.merge(mergedParams, params);

        int errorCode;
        int result = 0;
        // Session tracking is optional; without a Session factory, every sendSessionEvent call
        // does nothing.
        ISessionFactory sessionFactory = (ISessionFactory) ModuleManager.getInstance().getFactory("Session");

        if (null != sessionFactory) {
            sessionManager = sessionFactory.getTTSSessionManager();
            sessionManager.init(params, looper);
        }

        // Event 12 is sent before validation, so an init that fails validation is still reported
        // to the session manager.
        sendSessionEvent(12, 0, 0,
                buildEngineInfo(TextUtils.isEmpty(bizName) ? appID : bizName));


        SpeechContext context = ModuleManager.getInstance().getSpeechContext();
        Context ctx = context.getContext();
        errorCode = ParamValidator.validate(params, ctx);



        if (errorCode != 0) {
            return errorCode;
        }


        // Modes 1, 2, 5 and 6 load a named module, and mode 4 comes from the Ym factory. Any other
        // mode leaves ttsService null and ends in 11000.
        if (engineMode == 1) {
            ttsService = (ITTSService) ModuleManager.getInstance().getService("TTSOnline", params, looper);
        } else if (engineMode == 2) {
            ttsService = (ITTSService) ModuleManager.getInstance().getService("TTSOffline", params, looper);
        } else if (engineMode == 5) {
            ttsService = (ITTSService) ModuleManager.getInstance().getService("TTSMixer", params, looper);
        } else if (engineMode == 6) {
            ttsService = (ITTSService) ModuleManager.getInstance().getService("TTSIpc", params, looper);
        } else if (engineMode == 4) {
            YmFactory factory = (YmFactory) ModuleManager.getInstance().getFactory("Ym");
            if (null != factory) {
                ttsService = factory.createTTSService(params);
            }
        }


        if (ttsService == null) {
            LogUtil.w(TAG, "tts module not found ");
            return 11000;
        } else {

            int initResult = ttsService.init(params);

            // A failed service init maps to 30002, yet the service is still registered and event
            // 13 carries the raw init result.
            if (initResult != 0) {
                result = 30002;
            }

            TTSServiceManager.getInstance().setService(0, ttsService);
            sendSessionEvent(13, initResult, 0, null);
            return result;
        }
    }


    private void stopTasks(String reason) {
        if (null != currentTask) {
            // Both tasks are released with the same reason; the fields keep their references.
            currentTask.release(true, reason);
        }


        if (null != nextTask) {
            nextTask.release(true, reason);
        }
    }


    private int startInternal(Bundle params, int requestId) {
        // 30001 is returned before any state change when the engine has been destroyed.
        if (engine.isDestroy()) {
            return 30001;
        }
        if (null != sessionManager) {
            // The listener is set on every start so that onSessionFinished reaches this
            // synthesizer.
            sessionManager.setSessionListener(this);
        }
        String text = params.getString("key_text");
        String nextText = params.getString("key_next_text");
        LogUtil.d(TAG, StringUtils.concat("text : ", text, " nextText : ", nextText, " TimeSpeak_Start ",
                System.currentTimeMillis()));
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.mRequestId = requestId;
        sessionInfo.mText = text;
        // Event 0 opens the session, with the sample rate as arg1 and the request id and text in
        // SessionInfo.
        sendSessionEvent(0, params.getInt("key_sample_rate"), 0, sessionInfo);
        state = STATE_STARTED;

        opusType = params.getInt("key_opus_type", 1);

        // A pre-synthesized task is reused only when isSameParams accepts the new params;
        // otherwise it is released and the waiting task is played instead.
        if (null != nextTask) {
            if (nextTask.isSameParams(params)) {
                // Status 1 or 3 leads to direct play. Status 0, or any other value, releases the
                // task and promotes the waiting task instead.
                if (nextTask.getStatus() != 3 && nextTask.getStatus() != 1) {
                    LogUtil.i(TAG, "mNextChain status is Init | " + nextTask.getText());
                    nextTask.release(true, "illegal state");
                    nextTask = null;
                    return promoteNextTask(params, nextText);
                }
                currentTask = nextTask;
                prepareNextTask(params, nextText);
                LogUtil.i(TAG, "match pre-synthesized text direct play | " + currentTask.getText());
                // The reused task reports under the caller's requestId, not its generated one.
                currentTask.setRequestId(requestId);
                currentTask.setParams(params);
                return currentTask.startPlay(params);
            } else {
                LogUtil.i(TAG, "mNextChain Text Not Match | " + nextTask.getText());
                nextTask.release(true, "text not match");
                nextTask = null;
                return promoteNextTask(params, nextText);
            }
        } else {
            LogUtil.i(TAG, "mNextTask is NULL ");
            // With no follow-up prepared, the previous task is released before the new one is
            // promoted.
            if (null != currentTask) {
                LogUtil.i(TAG, "stop last task ");
                currentTask.release(true, "next task is null");
            }
            return promoteNextTask(params, nextText);
        }
    }

    private EngineInfo buildEngineInfo(String bizName) {
        SpeechContext context = ModuleManager.getInstance().getSpeechContext();
        EngineInfo engineInfo = new EngineInfo();
        engineInfo.bizName = bizName;
        engineInfo.ent = engineMode;
        engineInfo.mdName = "tts";
        engineInfo.mdVersion = context.getStringOr("key_sdk_version", "");
        engineInfo.initStartTime = System.currentTimeMillis();
        engineInfo.mPkg = ModuleManager.getInstance().getSpeechContext().getStringOr("key_package", "");
        return engineInfo;
    }

    private void sendSessionEvent(int what, int arg1, int arg2, Object object) {
        if (sessionManager != null)
            sessionManager.event(what, arg1, arg2, object);
    }


    /**
     * Called both from speak and from MSG_START on the handler's looper, under the same lock as
     * speak, so a start cannot interrupt a task another start has just promoted.
     */
    private synchronized void doStart(Bundle params, int requestId) {
        LogUtil.i(TAG, "doStart " + state + " mWaitTask = " + (
                null == waitTask ? "null" : "not null") + " requestId = " + requestId);
        // Starts only when a request is waiting and the previous session has returned state to
        // idle.
        if (null != waitTask && state == STATE_IDLE) {
            // The dispatcher's listener is switched to this request's listener before anything can
            // report for it.
            eventDispatcher.setListener(speakListener);
            // Clearing the queue drops leftover messages from the previous task as well as any
            // duplicate MSG_START posts.
            handler.removeCallbacksAndMessages(null);
            int ret = startInternal(params, requestId);
            if (ret != 0) {
                LogUtil.w(TAG, "startInternal error " + ret
                        + " requestId " + requestId);
                // A failed start reports both an error and an end under the caller's request id,
                // so the listener still gets an end callback.
                eventDispatcher.onError(new SpeechError(ret), requestId);
                eventDispatcher.onEnd(requestId);
            }
            // The waiting request is consumed whether or not it started.
            waitTask = null;
            speakListener = null;
        } else if (null != waitTask && state != STATE_IDLE) {
            // While busy, the current task is interrupted and MSG_START is re-posted with the same
            // params and id. Each retry re-checks state, so this repeats until MSG_SESSION_END
            // sets idle or stop clears waitTask.
            if (null != currentTask) {
                currentTask.interruptForNewStart();
            }
            handler.obtainMessage(MSG_START, requestId, 0, params).sendToTarget();

        } else {
            // Reached only when no request is waiting, for example a MSG_START still queued after
            // stop.
            if (null != waitTask) {
                LogUtil.w(TAG, "start task failed | "
                        + waitTask.getStatus());
                waitTask = null;
                speakListener = null;
            } else {
                LogUtil.w(TAG, "start task failed and task is null ");
            }

        }
    }

    public void connectIfReady(int status) {
        // Connects only when status equals MSG_START (100) and a service exists; any other value
        // does nothing.
        if (status == MSG_START) {
            if (null != ttsService) {
                ttsService.connect();
            }
        }
    }

    private void prepareNextTask(Bundle params, String text) {
        // An empty or missing next text drops the reference to any earlier follow-up.
        if (!TextUtils.isEmpty(text)) {
            int reqId = SessionUtils.generateReqId();
            // The follow-up gets a generated request id and its own copy of params; if it is later
            // reused, startInternal swaps in the caller's id.
            nextTask = createTask(new Bundle(params), true, reqId);
        } else {
            if (null != nextTask) {
                nextTask = null;
            }
        }
    }

    private SynthesisTask createTask(Bundle params, boolean preSynthesized, int requestId) {

        // Every task shares this handler, so its messages land in the callback, and each task
        // takes the service as it is at creation time.
        return new SynthesisTask
                .Builder()
                .setHandler(handler)
                .setTtsService(ttsService)
                .setParams(params)
                .setRequestId(requestId)
                .setPreSynthesized(preSynthesized)
                .setMode(engineMode)
                .build();
    }

    private void stopAll() {
        if (null != currentTask) {
            // Same as stopTasks, but with the reason "user stop".
            currentTask.release(true, "user stop");
        }
        if (null != nextTask) {
            nextTask.release(true, "user stop");
        }

    }

    private Bundle mergeParams(Bundle dest, Bundle source) {
        // Speaker-specific resource keys missing from the request are filled from the init bundle,
        // preferring its speaker-specific value and falling back to the general one. For example,
        // an init bundle holding only key_tts_res_path "/a" gives the request
        // key_tts_speaker_res_path "/a".
        if (!dest.containsKey("key_speaker_res_path_type")) {
            String value =
                    source.containsKey("key_speaker_res_path_type") ? source.getString("key_speaker_res_path_type") : source.getString("key_res_path_type");
            dest.putString("key_speaker_res_path_type", value);

        }
        if (!dest.containsKey("key_tts_speaker_res_path")) {
            String value =
                    source.containsKey("key_tts_speaker_res_path") ? source.getString("key_tts_speaker_res_path") : source.getString("key_tts_res_path");
            dest.putString("key_tts_speaker_res_path", value);
        }
        BundleUtils.merge(dest, source);
        return dest;
    }


    public static class SynthesizerBuilder {
        private Looper looper;
        private IEngine engine;

        public SynthesizerBuilder setEngine(IEngine engine) {
            this.engine = engine;
            return this;
        }

        public SynthesizerBuilder setLooper(Looper looper1) {
            this.looper = looper1;
            return this;
        }

        public Synthesizer build() {
            return new Synthesizer(this);
        }
    }
}
