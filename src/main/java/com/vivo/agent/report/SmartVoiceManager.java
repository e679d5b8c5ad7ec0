package com.vivo.agent.report;

import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.agent.intentparser.DictationCommandBuilder;
import com.vivo.agent.event.KeyBoardEnterEvent;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.event.TtsRequestEvent;
import com.vivo.agent.interaction.PresentWindowBuilder;
import com.vivo.agent.speech.DataReportListener;
import com.vivo.agent.speech.RecognizeParam;
import com.vivo.agent.speech.SmartVoiceService;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.speech.SpeechStateListener;
import com.vivo.agent.speech.VoiceVolumeListener;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The voice session: what the speech side is doing now (recording, recognizing, speaking), the
 * speaker and modes the user chose, the TTS and volume listeners, and the requests other parts
 * hand it. Recognition and TTS requests (RecognizeRequestEvent, TtsRequestEvent) and client
 * payloads (PayloadCreateEvent, KeyBoardEnterEvent) go out on the default EventBus to the speech
 * service; requests made before the engine is ready wait in a queue until initialize() or
 * onNetReady(). The voice engines reach the service that runs the queries through getService().
 * The assistant's own sessions, spoken or typed, run in the text engine (scenes on); the online
 * and offline engines serve the listeners an outside caller hands in, and none does here. The
 * engine's flags are ENGINE_FLAGS. The speech service's TTS callbacks reach the session through
 * getTtsCallback(); a session ends when its last answer is spoken or it is stopped.
 */
public class SmartVoiceManager implements VoiceSessionController {
    private static final String TAG = "SmartVoiceManager";

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_OFFLINE = 2;

    /** The service the voice engines run text queries through. */
    public interface VoiceService {
        boolean isRunning();
        RecognizeParam getRecognizeParam();
        void requestNlu(String query);
        void requestNluWithSlot(String query);
        boolean isSmartDictationMode();
        boolean handlePendingQuery(String query);
        boolean handleLocalQuery(String query);
        boolean contains(String text);
        void add(String text);
    }

    private static volatile SmartVoiceManager instance;

    /** Flag bits the voice engines read: 1 executor, 2 recording, 8 float window. */
    private static final int ENGINE_FLAGS = 1 | 2 | 8;

    private VoiceEngine engine;
    /** What the speech service reports of each recognition goes to the engine through this. */
    private final RecognizeResultListener recognizeCallback = new RecognizeResultListener(this);

    private final List<SpeechCallback> ttsListeners = new CopyOnWriteArrayList<>();
    private final List<VoiceVolumeListener> volumeListeners = new CopyOnWriteArrayList<>();
    private final List<Object> pendingEvents = new ArrayList<>();
    private SpeechCallback ttsListener;
    private SpeechCallback pushBusiness;
    private VoiceService service;

    private volatile boolean ready;
    private volatile boolean cloudReady;
    private volatile boolean recording;
    private volatile boolean recognizing;
    private volatile boolean speaking;
    private volatile boolean ending;
    private volatile boolean inSession;
    /** A listen (type 2) that waits for the current speech to be spoken. */
    private volatile RecognizeRequestEvent listenAfterSpeech;
    private boolean speechEnabled = true;
    private boolean ttsEnabled = true;
    private boolean asrEnabled = true;
    private boolean fakeVad;
    private boolean keepRecording;
    private boolean manualStart;
    private boolean fromSendButton;
    private boolean sendButtonSource;
    private boolean liveMode;
    /** A spoken query's final text is being routed by the engine; its NLU is the speech server's packet. */
    private volatile boolean spokenQuery;
    /** The speech server's NLU packet is taken only when the spoken query went to NLU. */
    private volatile boolean speechNluWanted = true;
    private int speechStatus = STATUS_IDLE;
    private int recognizeType;
    private int pageStatus;
    private int speakerMode;
    private int voiceVolume;
    private int vocabularyId;
    private String speaker;
    private String sessionId = "";
    private InteractionCallback interactionCallback;

    private SmartVoiceManager() {
    }

    public static SmartVoiceManager getInstance() {
        if (instance == null) {
            synchronized (SmartVoiceManager.class) {
                if (instance == null) {
                    instance = new SmartVoiceManager();
                }
            }
        }
        return instance;
    }

    public VoiceService getService() {
        return service;
    }

    public void setService(VoiceService service) {
        this.service = service;
        if (service == null) {
            destroyEngine();
        }
    }

    public RecognizeResultListener getRecognizeCallback() {
        return recognizeCallback;
    }

    /**
     * The speech service's data reports (a final ASR result, the time to the first one) go to the
     * app's data report as single events, with their duration when they carry one.
     */
    public DataReportListener getReportCallback() {
        return reportCallback;
    }

    @SuppressWarnings("unchecked")
    private final DataReportListener reportCallback = (taskId, params, index) -> {
        Object duration = params == null ? null : params.get("duration");
        DataReportUtil.getInstance().scheduleOnlineReport(taskId,
                duration == null ? -1L : Long.parseLong(duration.toString()), params);
    };

    /**
     * The TTS callback the speech service reports each utterance to (SmartVoiceService's
     * ttsListener: its onSpeakBegin as onStateEnd, onCompleted as onStateProgress, paused and
     * resumed as onStateCancel and onStateStop, buffer progress as onStateError).
     */
    public SpeechStateListener getTtsCallback() {
        return ttsCallback;
    }

    private final SpeechStateListener ttsCallback = new SpeechStateListener() {
        @Override
        public void onStateStart() {
            for (SpeechCallback listener : callbacks()) {
                listener.onStart();
            }
        }

        @Override
        public void onStateError(int progress) {
            for (SpeechCallback listener : callbacks()) {
                listener.onBufferProgress(progress);
            }
        }

        @Override
        public void onStateEnd() {
            onSpeakBegin();
        }

        @Override
        public void onStateProgress(int code) {
            onSpeakCompleted(code);
        }

        @Override
        public void onStateCancel() {
            for (SpeechCallback listener : callbacks()) {
                listener.onSpeakPaused();
            }
        }

        @Override
        public void onStateChanged(int percent) {
        }

        @Override
        public void onStateStop() {
            for (SpeechCallback listener : callbacks()) {
                listener.onSpeakResumed();
            }
        }
    };

    /** The engine of the current session, null before the engine is ready. */
    public VoiceEngine getEngine() {
        return engine;
    }

    /**
     * The engine of the assistant's sessions of every recognition type, created on first use: the
     * text engine, which runs spoken and typed queries alike with scenes on.
     */
    public synchronized VoiceEngine useEngine(int type) {
        if (engine == null) {
            engine = new TextVoiceEngine(ENGINE_FLAGS, this);
        }
        return engine;
    }

    private synchronized void destroyEngine() {
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
    }

    /**
     * Marks the engine ready for the given vocabulary, creates the voice engine and sends the
     * requests that waited.
     */
    public boolean initialize(int vocabulary) {
        vocabularyId = vocabulary;
        ready = true;
        useEngine(RecognizeRequestEvent.TYPE_VOICE);
        flushPending();
        return ready;
    }

    public void updateVocabulary(int vocabulary) {
        vocabularyId = vocabulary;
        if (!ready) {
            initialize(vocabulary);
        } else if (engine == null) {
            useEngine(RecognizeRequestEvent.TYPE_VOICE);
        }
    }

    public void onNetReady() {
        cloudReady = true;
        speechStatus = STATUS_ONLINE;
        flushPending();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isCloudReady() {
        return cloudReady;
    }

    public boolean isEngineIdle() {
        return !recording && !recognizing && !speaking;
    }

    public boolean isWorking() {
        return recording || recognizing || speaking;
    }

    /**
     * Whether the assistant is speaking (its callers read it as "TTS is playing"): the speech
     * service's player, which gives up the audio focus as it ends, before it tells the session.
     */
    public boolean isAgentRunning() {
        SmartVoiceService speech = SmartVoiceService.getInstance();
        try {
            return speech != null && ((SmartVoiceService.SpeechBinder) speech.onBind(null)).isTtsPlaying();
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean isInteracting() {
        return recording || recognizing;
    }

    public boolean isInSession() {
        return inSession;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getSpeechStatus() {
        return speechStatus;
    }

    // ---- requests ----

    /** Sends a recognition or TTS request to the speech service and updates the session state. */
    public void dispatch(Object event, boolean sticky) {
        LogUtils2.d(TAG, "dispatch " + event);
        if (event instanceof RecognizeRequestEvent) {
            RecognizeRequestEvent request = (RecognizeRequestEvent) event;
            // Any later request replaces a listen that waits for the speech to end.
            listenAfterSpeech = null;
            if (request.getAction() != RecognizeRequestEvent.ACTION_START) {
                onRecognizeStopped();
            } else if (request.getType() == RecognizeRequestEvent.TYPE_AFTER_TTS && speaking) {
                listenAfterSpeech = request;
                return;
            } else if (asrEnabled || !SpeechRecognizerHolder.getInstance().isInKeyboardMode()
                    || request.getType() != RecognizeRequestEvent.TYPE_TEXT) {
                // ASR turned off for a keyboard mode that was not entered (the lock screen's unlock tip) is on again,
                // and a listen is tracked whatever the keyboard state (the keyboard window still sliding out).
                asrEnabled = true;
                if (ready) {
                    useEngine(request.getType());
                }
                inSession = true;
                ending = false;
                recognizing = true;
                recording = request.getType() != RecognizeRequestEvent.TYPE_TEXT;
                speechNluWanted = true;
            }
        } else if (event instanceof TtsRequestEvent) {
            TtsRequestEvent tts = (TtsRequestEvent) event;
            if (tts.getType() == TtsRequestEvent.TYPE_STOP) {
                speaking = false;
            } else if (!ttsEnabled) {
                SpeechCallback skipped = ttsListener;
                ttsListener = null;
                if (skipped != null) {
                    skipped.onCompleted(0);
                }
                return;
            } else {
                speaking = true;
            }
        }
        if (sticky) {
            EventBus.getDefault().postSticky(event);
        } else {
            EventBus.getDefault().post(event);
        }
    }

    /** Keeps a request until the engine is ready. */
    public void enqueue(Object event) {
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }
    }

    private void flushPending() {
        List<Object> events;
        synchronized (pendingEvents) {
            events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        for (Object event : events) {
            dispatch(event, false);
        }
    }

    public void submitEvent(PayloadCreateEvent event) {
        EventBus.getDefault().post(event);
    }

    public void submitEvent(KeyBoardEnterEvent event) {
        EventBus.getDefault().post(event);
    }

    /** Like submitEvent; while the user is speaking the client payload is dropped when ignorable. */
    public void handleEventIgnorable(PayloadCreateEvent event, boolean ignorable) {
        if (ignorable && recording) {
            LogUtils2.d(TAG, "ignore " + event);
            return;
        }
        submitEvent(event);
    }

    public void recognize(String query, RecognizeParam param) {
        RecognizeRequestEvent event = new RecognizeRequestEvent(RecognizeRequestEvent.TYPE_TEXT);
        event.setCommand(query);
        if (param != null) {
            event.setQuerySource(param.getSenderType());
        }
        dispatch(event, false);
    }

    public void sendCommand2(String query, int position, int querySource) {
        RecognizeRequestEvent event = new RecognizeRequestEvent(RecognizeRequestEvent.TYPE_TEXT);
        event.setCommand(query);
        event.setQuerySource(querySource);
        dispatch(event, false);
    }

    /**
     * Listens unless a session runs: after the record button's down has started (or stopped) the
     * session's listening, its up and its accessibility click leave that session as it is.
     */
    public void startListening() {
        if (!inSession) {
            dispatch(new RecognizeRequestEvent(RecognizeRequestEvent.TYPE_VOICE), false);
        }
    }

    public void pauseListening() {
        recording = false;
    }

    /**
     * After consent: the speech service gets its network, uploads and recognizer, as at a start
     * with consent.
     */
    public void resumeSession() {
        inSession = true;
        ending = false;
        SmartVoiceService speech = SmartVoiceService.getInstance();
        try {
            if (speech != null) {
                ((SmartVoiceService.SpeechBinder) speech.onBind(null))
                        .setEngineEnabled(AppSettings.getInstance().updateInstructionDialog());
            }
        } catch (RemoteException e) {
            LogUtils2.w(TAG, "engine enable", e);
        }
    }

    @Override
    public void setCallback(InteractionCallback callback) {
        interactionCallback = callback;
    }

    /** Another app's window starts a listening session. */
    @Override
    public void startInteraction(String appId, int type, PresentWindowBuilder options) {
        LogUtils2.d(TAG, "startInteraction " + appId + ", type " + type);
        dispatch(new RecognizeRequestEvent(RecognizeRequestEvent.TYPE_VOICE), false);
    }

    @Override
    public void stopInteraction() {
        interactionCallback = null;
        stop();
    }

    /** The final text of an interaction another app started goes back, once, to the window that started it. */
    public void onInteractionText(String text) {
        InteractionCallback callback = interactionCallback;
        interactionCallback = null;
        if (callback != null) {
            callback.onUnshowMessage(text, 0);
        }
    }

    public void stopRecognize() {
        RecognizeRequestEvent event = new RecognizeRequestEvent(RecognizeRequestEvent.TYPE_VOICE);
        event.setAction(RecognizeRequestEvent.ACTION_CANCEL);
        dispatch(event, false);
    }

    public void cancel(int reason) {
        RecognizeRequestEvent event = new RecognizeRequestEvent(RecognizeRequestEvent.TYPE_VOICE);
        event.setAction(RecognizeRequestEvent.ACTION_CANCEL);
        event.setCancelReason(reason);
        dispatch(event, false);
    }

    /** Ends the session: recognition and speech stop. */
    public void stop() {
        ending = true;
        RecognizeRequestEvent event = new RecognizeRequestEvent(RecognizeRequestEvent.TYPE_VOICE);
        event.setAction(RecognizeRequestEvent.ACTION_STOP);
        dispatch(event, false);
        stopSpeaking();
        inSession = false;
        ending = false;
    }

    /** The speech service ended the recognition (end, failure or cancel). */
    public void onRecognizeEnd() {
        onRecognizeStopped();
    }

    private void onRecognizeStopped() {
        if (!keepRecording) {
            recording = false;
        }
        keepRecording = false;
        recognizing = false;
    }

    public void writeAudio(byte[] data) {
        if (recording && data != null) {
            EventBus.getDefault().post(data);
        }
    }

    public void onRecognizeType(int type) {
        recognizeType = type;
    }

    // ---- state the callers read ----

    public boolean isRecording() {
        return recording;
    }

    public boolean isOnRecording() {
        return recording;
    }

    public boolean isMicOpen() {
        return recording && asrEnabled;
    }

    public boolean isRecognizing() {
        return recognizing;
    }

    public boolean isEnding() {
        return ending;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean ttsIsPlaying() {
        return speaking;
    }

    public boolean isTtsBlocked() {
        return !ttsEnabled;
    }

    public boolean isSpeechMode() {
        return speechEnabled;
    }

    public void setSpeechEnabled(boolean enabled) {
        speechEnabled = enabled;
    }

    public void setTtsEnabled(boolean enabled) {
        ttsEnabled = enabled;
    }

    public void setAsrEnabled(boolean enabled) {
        asrEnabled = enabled;
    }

    public boolean isFakeVad() {
        return fakeVad;
    }

    public void setFakeVad(boolean fakeVad) {
        this.fakeVad = fakeVad;
    }

    public void setKeepRecording(boolean keep) {
        keepRecording = keep;
    }

    public void setManualStart(boolean manualStart) {
        this.manualStart = manualStart;
    }

    public void setFromSendButton(boolean fromSendButton) {
        this.fromSendButton = fromSendButton;
    }

    public void setSendButtonSource(boolean source) {
        sendButtonSource = source;
    }

    public void setPageStatus(int status) {
        pageStatus = status;
    }

    public boolean isLiveMode() {
        return liveMode;
    }

    /** Dictation mode is the command side's (DictationCommandBuilder), entered from the AI key or icon. */
    public boolean isDictationMode() {
        return DictationCommandBuilder.getInstance().isDictationMode();
    }

    /** The engine routes a spoken query's final text (RecognizeResultListener). */
    void setSpokenQuery(boolean spoken) {
        spokenQuery = spoken;
        if (spoken) {
            speechNluWanted = false;
        }
    }

    /**
     * True when the query sent to NLU is a spoken one: the speech server's NLU packet answers it,
     * so the packet is taken and the query is not sent again.
     */
    public boolean takeSpeechNlu() {
        if (spokenQuery) {
            speechNluWanted = true;
        }
        return spokenQuery;
    }

    boolean isSpeechNluWanted() {
        return speechNluWanted;
    }

    // ---- speaking ----

    public String getCurrentSpeaker() {
        return speaker;
    }

    public String getVoiceTone() {
        return speaker == null ? "" : speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public boolean isSpeakerSet() {
        return !TextUtils.isEmpty(speaker);
    }

    public void setSpeakerMode(int mode) {
        speakerMode = mode;
    }

    public void setVoiceVolume(int volume) {
        voiceVolume = volume;
        for (VoiceVolumeListener listener : volumeListeners) {
            listener.setVoiceVolume(volume);
        }
    }

    public void addVolumeListener(VoiceVolumeListener listener) {
        if (listener != null && !volumeListeners.contains(listener)) {
            volumeListeners.add(listener);
        }
    }

    public void removeVolumeListener(VoiceVolumeListener listener) {
        volumeListeners.remove(listener);
    }

    /** The one listener of the current utterance. */
    public void setTtsListener(SpeechCallback listener) {
        ttsListener = listener;
    }

    public void addTtsListener(SpeechCallback listener) {
        if (listener != null && !ttsListeners.contains(listener)) {
            ttsListeners.add(listener);
        }
    }

    public void removeTtsListener(SpeechCallback listener) {
        ttsListeners.remove(listener);
        if (ttsListener == listener) {
            ttsListener = null;
        }
    }

    /**
     * The push business the closed window hands over; it hears only the speech it listens to
     * itself (addTtsListener as it speaks its guide), not every later answer.
     */
    public void setPushBusiness(SpeechCallback pushBusiness) {
        this.pushBusiness = pushBusiness;
    }

    /** Speaks the text in the given voice, or the chosen one when none is given; the chosen voice stays. */
    public void speak(int engineType, String text, String speaker, boolean requestFocus, boolean blessing, SpeechCallback listener) {
        if (listener != null) {
            setTtsListener(listener);
        }
        TtsRequestEvent event = new TtsRequestEvent(text);
        if (!TextUtils.isEmpty(speaker)) {
            event.setSpeaker(speaker);
        }
        dispatch(event, false);
    }

    public void speakWithOptions(int engineType, String text, String speaker, boolean requestFocus, boolean blessing, SpeechCallback listener) {
        speak(engineType, text, speaker, requestFocus, blessing, listener);
    }

    public void speakWithListener(String audioUrl, SpeechCallback listener) {
        setTtsListener(listener);
        dispatch(new TtsRequestEvent(android.net.Uri.parse(audioUrl)), false);
    }

    public void stopTts(TtsRequestEvent event) {
        dispatch(event, false);
    }

    public void stopSpeaking() {
        if (speaking) {
            dispatch(new TtsRequestEvent(null, TtsRequestEvent.TYPE_STOP), false);
        }
    }

    public void stopSpeak() {
        stopSpeaking();
    }

    /** Called by the speech service as speaking starts and ends; tells every TTS listener. */
    public void onSpeakBegin() {
        speaking = true;
        for (SpeechCallback listener : callbacks()) {
            listener.onSpeakBegin();
        }
    }

    public void onSpeakCompleted(int error) {
        speaking = false;
        RecognizeRequestEvent listen = listenAfterSpeech;
        if (listen != null) {
            dispatch(listen, false);
        }
        // The last answer is spoken: the session ends, unless listening goes on (a listener that
        // listens again starts the next one).
        if (!recording && !recognizing) {
            inSession = false;
        }
        List<SpeechCallback> listeners = callbacks();
        // The one-shot listener is dropped before it hears the end, so one that speaks again from
        // onCompleted keeps the listener it set for that speech.
        ttsListener = null;
        for (SpeechCallback listener : listeners) {
            listener.onCompleted(error);
        }
    }

    private List<SpeechCallback> callbacks() {
        List<SpeechCallback> list = new ArrayList<>(ttsListeners);
        if (ttsListener != null && !list.contains(ttsListener)) {
            list.add(ttsListener);
        }
        VoiceEngine current = engine;
        if (current != null) {
            list.add(current);
        }
        return list;
    }
}
