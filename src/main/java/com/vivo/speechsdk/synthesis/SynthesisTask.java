/*
 * SynthesisTask runs one text-to-speech request. It passes its text to TTSServiceManager and gets
 * events and audio frames back through the TTSServiceListener callbacks. Audio is decoded when
 * needed, written into a player buffer, and progress, state and errors are posted as messages to
 * the given Handler. While the task is pre-synthesized, callbacks are queued in eventCache instead
 * of being handled; startPlay clears that flag and replays the queue first, so the Handler sees
 * callbacks in arrival order. Status changes only through setStatus, which stops accepting changes
 * after STATUS_RELEASED; release and interruptForNewStart tear down the player, decoder and cache.
 */
package com.vivo.speechsdk.synthesis;

import android.os.Bundle;
import android.os.Handler;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.BundlePool;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.coder.ICoderFactory;
import com.vivo.speechsdk.module.api.coder.IDecoder;
import com.vivo.speechsdk.module.api.player.AudioHelper;
import com.vivo.speechsdk.module.api.player.AudioPlayerListener;
import com.vivo.speechsdk.module.api.player.IAudioPlayer;
import com.vivo.speechsdk.module.api.player.IBuffer;
import com.vivo.speechsdk.module.api.player.IPlayerFactory;
import com.vivo.speechsdk.module.api.tts.AudioInfo;
import com.vivo.speechsdk.module.api.tts.ITTSService;
import com.vivo.speechsdk.module.api.tts.TTSServiceListener;

import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * The callbacks and the public control methods take this object's monitor, so a callback cannot
 * interleave with startPlay, release or interruptForNewStart.
 */
public class SynthesisTask implements TTSServiceListener {
    private final String TAG = "SynthesisTask";

    /**
     * Status values held in status; STATUS_RELEASED is final because setStatus rejects every
     * change once it is set.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_RELEASED = 4;

    /**
     * Written only inside setStatus under statusLock; other methods read it directly.
     */
    private int status = STATUS_NONE;
    private final Object statusLock = new Object();

    private Bundle params;
    private int mode;
    private IDecoder decoder;
    private final String text;
    private final TotalByteCalculator audioStats;
    private final Handler handler;
    private IBuffer audioBuffer;
    private boolean playSound;
    /**
     * True while the task synthesizes ahead of playback; startPlay sets it to false, after which
     * callbacks are handled immediately instead of queued.
     */
    private volatile boolean preSynthesized;
    /**
     * Created only for pre-synthesized tasks and null otherwise, so every use checks for null;
     * entries are handled first in, first out.
     */
    private ConcurrentLinkedDeque<EventInfo> eventCache;
    /**
     * Used only on the opus type 4 path, so that the decoder can be told a final frame is also the
     * first one.
     */
    private boolean firstFrame = true;
    /**
     * Also stamped into params as the string "key_request_id" by the constructor and by setParams.
     */
    private int requestId = 0;
    private IAudioPlayer audioPlayer;

    /**
     * startPlay calls setSpeed only when the requested speed differs from this value.
     */
    private static final float DEFAULT_SPEED = 1.0f;

    /**
     * params must be set before build, because the constructor reads from it at once.
     */
    public static class Builder {
        private Bundle params;
        private Handler handler;
        private int mode;
        private boolean preSynthesized;
        private int requestId;

        private ITTSService ttsService;

        public ITTSService getTtsService() {
            return ttsService;
        }

        public boolean isPreSynthesized() {
            return preSynthesized;
        }

        public SynthesisTask.Builder setTtsService(ITTSService ttsService) {
            this.ttsService = ttsService;
            return this;
        }

        public Bundle getParams() {
            return params;
        }

        public int getMode() {
            return mode;
        }

        public Handler getHandler() {
            return handler;
        }


        public int getRequestId() {
            return requestId;
        }

        public SynthesisTask.Builder setPreSynthesized(boolean preSynthesized) {
            this.preSynthesized = preSynthesized;
            return this;
        }

        public SynthesisTask.Builder setRequestId(int requestId) {
            this.requestId = requestId;
            return this;
        }

        public SynthesisTask.Builder setParams(Bundle params) {
            this.params = params;
            return this;
        }

        public SynthesisTask.Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public SynthesisTask.Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public SynthesisTask build() {
            return new SynthesisTask(this);
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Without a player (no sound, or no "Player" factory registered), a task counts as playing
     * while synthesis is in STATUS_STARTED.
     */
    public boolean isPlaying(){
        if (audioPlayer != null) {
            return audioPlayer.isPlaying();
        } else {
            return status == STATUS_STARTED;
        }
    }

    /**
     * Without a player, pause and resume do nothing.
     */
    public synchronized void pause(){
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    public synchronized void resume(){
        if (audioPlayer != null) {
            audioPlayer.resume();
        }
    }

    public SynthesisTask(SynthesisTask.Builder builder) {
        String textKey;
        this.params = builder.params;
        this.preSynthesized = builder.preSynthesized;
        // A pre-synthesized task reads the upcoming text from "key_next_text"; a normal task reads
        // "key_text".
        textKey = preSynthesized ? "key_next_text" : "key_text";
        this.text = this.params.getString(textKey);
        this.playSound = this.params.getBoolean("key_is_play_sound", true);
        this.handler = builder.handler;
        this.mode = builder.mode;
        this.requestId = builder.requestId;
        // This writes into the builder's own Bundle, so the caller's params object also carries
        // the id.
        this.params.putString("key_request_id", String.valueOf(this.requestId));
        // Built once from the constructor's params and text; processAudio uses it for the
        // cumulative byte count and the text-finished flag.
        this.audioStats = new TotalByteCalculator(this.params, this.text);
        if (preSynthesized) {
            this.eventCache = new ConcurrentLinkedDeque<>();
        }
        int encode = params.getInt("key_audio_encode");
        // The player and its buffer exist only when "key_is_play_sound" is true (the default) and
        // a "Player" factory is registered; otherwise processAudio skips buffering.
        if (playSound) {
            IPlayerFactory factory = (IPlayerFactory) ModuleManager.getInstance().getFactory("Player");
            if (factory != null) {
                audioPlayer = factory.createPlayer(params,null);
                audioBuffer = factory.createBuffer(params);
            }
        }
        // A decoder is created only for modes 1, 5 and 3, and only when "key_audio_encode" is not
        // 3; every other combination passes frames through unchanged.
        if (mode == 1 || mode == 5 || mode == 3) {
            if (encode != 3) {
                ICoderFactory coderFactory = (ICoderFactory) ModuleManager.getInstance().getFactory("Opus");
                if (coderFactory != null) {
                    decoder = coderFactory.createDecoderService(params);
                }
            }
        }
    }


    /**
     * Replaces only the bundle, and re-stamps the request id so it survives the swap; audioStats,
     * the player and the decoder keep what the constructor built.
     */
    public void setParams(Bundle params) {
        this.params = params;
        this.params.putString("key_request_id", String.valueOf(this.requestId));
    }

    public synchronized int startSynthesis() {
        // Copies the text under "key_text", so a pre-synthesized task's text, read from
        // "key_next_text", reaches the service under the normal key.
        this.params.putString("key_text", this.text);
        int code = TTSServiceManager.getInstance().start(this.params, this);
        if (code != 0) {
            setStatus(STATUS_ERROR);
        } else {
            setStatus(STATUS_STARTED);
        }
        return code;
    }

    /**
     * Stops the service only when this task may still be synthesizing live. Like release, it
     * also releases the decoder.
     */
    public synchronized void interruptForNewStart() {
        // A second call, or a call after release, returns here and does nothing.
        if (this.status == SynthesisTask.STATUS_RELEASED) {
            return;
        }
        if (status != SynthesisTask.STATUS_COMPLETED && !preSynthesized) {
            TTSServiceManager.getInstance().stop();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (decoder != null) {
            decoder.release();
        }
        if (this.eventCache != null) {
            this.eventCache.clear();
        }
        AudioHelper.clear();

        LogUtil.i(TAG, "pre-synthesized [" + preSynthesized + "] stop reason [new start] status = " + status + " | " + text);
        // Set last; after this setStatus refuses every change, so late callbacks such as onError
        // cannot move the status again.
        setStatus(SynthesisTask.STATUS_RELEASED);
    }

    @Override
    public void onEvent(int eventType, Bundle bundle) {
        synchronized (this) {
            // After this the task has no player and playSound is false, so a later 10007 event
            // releases the task and posts MSG_SESSION_END right away.
            if (eventType == 10015 && bundle != null &&
                    "ipc".equals(bundle.getString("key_engine_from"))) { // engine event from ipc: stop local playback

                playSound = false;
                if (audioPlayer != null) {
                    audioPlayer.release();
                    audioPlayer = null;
                }
            }
            if (bundle != null) {
                // The bundle is tagged before queueing, so replayed events also carry the flag
                // that was in force when they arrived.
                bundle.putBoolean("key_pre_synthesized", preSynthesized);
            }
            if (preSynthesized) {
                eventCache.add(new EventInfo(eventType, bundle, null));
            } else {
                // Drains anything still queued from the pre-synthesized phase before this event,
                // keeping Handler messages in arrival order.
                flushEventCache();
                handleEvent(eventType, bundle, null);
            }
        }
    }


    @Override
    public void onAudioInfo(AudioInfo audioInfo) {
        synchronized (this) {
            // Audio is marked the same way as events, 1 for pre-synthesized and 0 otherwise.
            audioInfo.mIsPreSynthesized = preSynthesized ? 1 : 0;
            if (preSynthesized) {
                EventInfo eventInfo = new EventInfo(EventInfo.AUDIO_TYPE, null, audioInfo);
                eventCache.add(eventInfo);
            } else {
                flushEventCache();
                processAudio(audioInfo);
            }
        }
    }


    @Override
    public void onError(int code, String message) {
        synchronized (this) {
            // Status becomes STATUS_ERROR even in pre-synthesized mode, but no message is posted
            // then; a later startPlay sees STATUS_ERROR and starts synthesis again.
            setStatus(SynthesisTask.STATUS_ERROR);
            if (!preSynthesized) {
                handler.obtainMessage(Synthesizer.MSG_ERROR, code, 0, message).sendToTarget();
            }
        }
    }

    /**
     * Same teardown as interruptForNewStart, but the caller decides whether the service is
     * stopped; repeated calls return early once released.
     */
    public synchronized void release(boolean stopService, String stopReason) {
        if (this.status == SynthesisTask.STATUS_RELEASED) {
            return;
        }
        if (stopService) {
            TTSServiceManager.getInstance().stop();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }

        if (decoder != null) {
            decoder.release();
        }

        if (eventCache != null) {
            eventCache.clear();
        }

        AudioHelper.clear();

        LogUtil.i(TAG, "pre-synthesized [" + preSynthesized + "] release reason [" + stopReason + "] status = " + status + " | " + text);
        setStatus(SynthesisTask.STATUS_RELEASED);
    }


    public int getStatus() {
        return status;
    }


    private boolean isSameText(Bundle bundle) {
        String reqText = bundle.getString("key_text");
        return reqText.equals(this.text);
    }

    private boolean isSameSpeaker(Bundle bundle) {
        String curSpeaker = params.getString("key_speaker");
        String reqSpeaker = bundle.getString("key_speaker");
        return curSpeaker.equals(reqSpeaker);
    }

    private boolean isSameVolume(Bundle bundle) {
        int curVolume = params.getInt("key_volume");
        int reqVolume = bundle.getInt("key_volume");
        return curVolume == reqVolume;
    }

    private boolean isSamePitch(Bundle bundle) {
        int curPitch = params.getInt("key_pitch");
        int reqPitch = bundle.getInt("key_pitch");
        return curPitch == reqPitch;
    }

    private boolean isSameSpeed(Bundle bundle) {
        int curSpeed = params.getInt("key_speed");
        int reqSpeed = bundle.getInt("key_speed");
        return curSpeed == reqSpeed;
    }

    /**
     * Text is compared with this.text, which for a pre-synthesized task came from "key_next_text";
     * speaker, pitch, speed and volume come from the current params. Missing int keys read as 0 on
     * both sides and therefore count as equal.
     */
    public boolean isSameParams(Bundle reqParams) {
        return isSameText(reqParams) &&
                isSameSpeaker(reqParams) &&
                isSamePitch(reqParams) &&
                isSameSpeed(reqParams) &&
                isSameVolume(reqParams);
    }

    /**
     * Polls until the queue is empty and replays each entry through handleEvent; callers hold the
     * task's monitor. Audio entries are only counted for the log line.
     */
    private void flushEventCache() {
        if (eventCache == null || eventCache.isEmpty()) {
            return;
        }
        int audioCount = 0;
        for (; ; ) {
            EventInfo eventInfo = eventCache.poll();
            if (eventInfo == null) {
                break;
            }
            if (eventInfo.mEventType == EventInfo.AUDIO_TYPE) {
                audioCount++;
            }else {
                LogUtil.i(TAG, "send event cache | " + eventInfo.toString());
            }
            handleEvent(eventInfo.mEventType, eventInfo.mBundle, eventInfo.mAudioInfo);
        }
        LogUtil.i(TAG, "send audio cache count | " + audioCount);
    }

    public synchronized int startPlay(Bundle extra) {
        // Cleared first, so any callback that gets the monitor after startPlay is handled directly
        // instead of queued.
        this.preSynthesized = false;
        if (null != decoder) {
            // A decoder init failure returns before playback starts and leaves status unchanged.
            int code = decoder.init(params);
            if (code != 0) {
                return code;
            }
        }
        AudioHelper.clear();
        if (audioPlayer != null) {
            // extra must be non-null whenever a player exists.
            final float speed = extra.getFloat("key_play_speed", 1.0f);
            if (Float.compare(speed, DEFAULT_SPEED) != 0) {
                audioPlayer.setSpeed(speed);
            }
            // The player starts reading audioBuffer now; frames arrive later through processAudio,
            // from the queue or live.
            audioPlayer.play(audioBuffer, playerListener);
        }
        int errorCode = 0;
        // NONE or ERROR means nothing usable was synthesized ahead, for example after a failed
        // pre-synthesis, so synthesis starts now.
        if (status == STATUS_NONE || status == STATUS_ERROR) {
            errorCode = startSynthesis();
        } else if (status == STATUS_COMPLETED) {
            handler.obtainMessage(Synthesizer.MSG_PRE_SYNTHESIZE).sendToTarget();
            flushEventCache();
            if (!playSound) {
                release(false, "complete");
                handler.obtainMessage(Synthesizer.MSG_SESSION_END).sendToTarget();
            }
        } else if (status == STATUS_STARTED) {
            // Synthesis is still running: the queued part is replayed now, and the rest arrives
            // through the callbacks.
            flushEventCache();
        }
        // Only startSynthesis can make errorCode nonzero, and it has already set STATUS_ERROR, so
        // this call returns false and changes nothing.
        if (errorCode != 0) {
            setStatus(STATUS_ERROR);
        }
        LogUtil.d(TAG, "status " + this.status + " start " + errorCode + " | " + text);
        return errorCode;
    }

    private void processAudio(AudioInfo audioInfo) {
        byte[] audioData = null;

        if (null != decoder) {
            // Only encode type 1 is decoded; other frames pass through but still go through the
            // empty check below.
            if (audioInfo.mEncodeType == 1) {
                int opusType = params.getInt("key_opus_type");
                // Opus type 4 needs a frame flag: mStatus 0 gives 0, 1 gives 1, and 2 or 3 give 3
                // on the first frame and 2 afterwards. For example, a reply whose only frame has
                // mStatus 2 is sent with flag 3.
                if (opusType == 4) {
                    // decoder frame flag, 3 when the last frame is also the first one
                    int opusStatus = 2;
                    if (audioInfo.mStatus == 0){
                        opusStatus = 0;
                    }
                    if (audioInfo.mStatus == 1){
                        opusStatus = 1;
                    }
                    if (audioInfo.mStatus == 2 || audioInfo.mStatus == 3){
                        if (firstFrame){
                            opusStatus = 3;
                        }else {
                            opusStatus = 2;
                        }
                    }
                    // Cleared after the first decode, so only the first frame can ever produce
                    // flag 3.
                    firstFrame = false;
                    // A null frame is passed with length 0, so a final empty frame still reaches
                    // the decoder.
                    audioData = decoder.decode(audioInfo.mFrame, audioInfo.mFrame == null ? 0 : audioInfo.mFrameLength, opusStatus);
                }
                else if(audioInfo.mFrame != null){
                    // For other opus types a null frame is not decoded; audioData stays null and
                    // the empty check logs it.
                    audioData = decoder.decode(audioInfo.mFrame,audioInfo.mFrameLength);
                }
            } else {
                audioData = audioInfo.mFrame;
            }
            // An empty result is turned into null, so the buffer below gets length 0.
            if (null == audioData || audioData.length <= 0) {
                LogUtil.w(TAG, "decode failed !!!");
                audioData = null;
            }
        } else {
            audioData = audioInfo.mFrame;
        }
        // The frame is replaced with the decoded data, so AudioHelper and the Handler message see
        // decoded audio and its real length.
        audioInfo.mFrame = audioData;
        audioInfo.mFrameLength = audioData == null ? 0 : audioData.length;
        if (null != audioBuffer) {
            try {
                AudioHelper.setAudioInfo(audioInfo);
                // The last-frame flag is true for mStatus 2 or 3, which marks the end of the
                // stream in the buffer.
                audioBuffer.write(audioData, audioInfo.mFrameLength,
                        (audioInfo.mStatus == 2 || audioInfo.mStatus == 3));
            } catch (Exception e) {
                // Write failures are only logged, so the progress message below is still posted.
                LogUtil.w(TAG, "write buffer failed !!!", e);
            }
        }

        final int totalByte = null == audioStats ? 0 : audioStats.calculate(audioInfo);
        final int isTextComplete = null == audioStats ? 0 : audioStats.isFinished()?1:0;
        // arg1 is 1 once audioStats reports the text finished (0 otherwise), and arg2 is the
        // cumulative byte count.
        handler.obtainMessage(Synthesizer.MSG_BUFFER_PROGRESS, isTextComplete, totalByte, audioInfo).sendToTarget();
    }

    /**
     * Maps service event codes to Handler messages; AUDIO_TYPE entries go to processAudio, and
     * codes not listed are ignored.
     */
    private void handleEvent(final int eventType, final Bundle eventBundle, AudioInfo audioInfo) {
        if (eventType == EventInfo.AUDIO_TYPE) {
            processAudio(audioInfo);
        } else {
            switch (eventType) {
                case 10000: {
                    if (null != eventBundle) {
                        // A fresh AudioInfo carries only mProgress, taken from "key_percent".
                        AudioInfo audio = new AudioInfo();
                        audio.mProgress = eventBundle.getInt("key_percent");
                        handler.obtainMessage(Synthesizer.MSG_BUFFER_PROGRESS, audio).sendToTarget(); // 同时处理Progress的回调也作为AudioInfo的更新
                    }
                    break;
                }
                case 10002: {
                    handler.obtainMessage(Synthesizer.MSG_PLAY_PROGRESS, eventBundle).sendToTarget();
                    break;
                }
                case 10007: {
                    // Acts only on the first change to COMPLETED. With no buffer, or a buffer
                    // holding data, playback can go on; a buffer that exists but is empty means
                    // nothing playable arrived, so the service is stopped and the task released.
                    if (setStatus(SynthesisTask.STATUS_COMPLETED)) {
                        if (audioBuffer == null || audioBuffer.getSize() > 0) {
                            handler.obtainMessage(Synthesizer.MSG_PRE_SYNTHESIZE).sendToTarget();
                        } else {
                            release(true, "tts failed");
                        }
                    }
                    // Without sound there is no player stop to end the session, so the session
                    // ends here.
                    if (!playSound) {
                        release(false, "complete1");
                        handler.obtainMessage(Synthesizer.MSG_SESSION_END).sendToTarget();
                    }
                    break;
                }
                case 10008: {
                    handler.obtainMessage(Synthesizer.MSG_EVENT, 5003, 0, eventBundle).sendToTarget();
                    break;
                }
                case 10012:{
                    // Marks completion before release, then posts the event and the session end.
                    setStatus(SynthesisTask.STATUS_COMPLETED);
                    release(false, "download complete");
                    handler.obtainMessage(Synthesizer.MSG_EVENT, 6001, 0, eventBundle).sendToTarget();
                    handler.obtainMessage(Synthesizer.MSG_SESSION_END).sendToTarget();
                    break;
                }
                case 10010: {
                    handler.obtainMessage(Synthesizer.MSG_EVENT, 5002, 0, eventBundle).sendToTarget();
                    break;
                }
                case 10011: {
                    handler.obtainMessage(Synthesizer.MSG_EVENT, 311, 0, eventBundle).sendToTarget();
                    break;
                }
                case 10001: {
                    handler.obtainMessage(Synthesizer.MSG_SPEAK_BEGIN).sendToTarget();
                    break;
                }
                case 10005: {
                    handler.obtainMessage(Synthesizer.MSG_SPEAK_PAUSED).sendToTarget();
                    break;
                }
                case 10006: {
                    handler.obtainMessage(Synthesizer.MSG_SPEAK_RESUMED).sendToTarget();
                    break;
                }

                case 10003: {
                    handler.obtainMessage(Synthesizer.MSG_PLAY_COMPLETED).sendToTarget();
                    break;
                }

                case 10015: {
                    handler.obtainMessage(Synthesizer.MSG_EVENT, 5009, 0, eventBundle).sendToTarget();
                    break;
                }
            }
        }
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Every callback is gated on playSound, which the ipc 10015 event clears.
     */
    private final AudioPlayerListener playerListener = new AudioPlayerListener() {
        @Override
        public void onStart() {
            if (playSound) {
                handler.obtainMessage(Synthesizer.MSG_SPEAK_BEGIN).sendToTarget();
            }
        }

        @Override
        public void onPause() {
            if (playSound) {
                handler.obtainMessage(Synthesizer.MSG_SPEAK_PAUSED).sendToTarget();
            }
        }

        @Override
        public void onResume() {
            if (playSound) {
                handler.obtainMessage(Synthesizer.MSG_SPEAK_RESUMED).sendToTarget();
            }
        }

        @Override
        public void onStopped() {
            if (playSound) {
                handler.obtainMessage(Synthesizer.MSG_PLAY_COMPLETED).sendToTarget();
                // Released before MSG_SESSION_END is posted, so the receiver finds the task
                // already released.
                release(false, "play complete");
                handler.obtainMessage(Synthesizer.MSG_SESSION_END).sendToTarget();
            }
        }

        @Override
        public void onError(int error, String message) {
            if (playSound) {
                // The player's own error code is dropped; every player error is reported as 40114
                // with its message.
                handler.obtainMessage(Synthesizer.MSG_ERROR, 40114, 0, message).sendToTarget();
            }
        }


        @Override
        public void playProgress(int percent, int beginPos, int endPos, int cachePos) {
            if (playSound) {
                // Keys match those that event 10002 forwards from the service, so
                // MSG_PLAY_PROGRESS receivers read one format whatever its source.
                Bundle bundle = BundlePool.getInstance().obtain();
                bundle.putInt("key_percent", percent);
                bundle.putInt("key_bpos", beginPos);
                bundle.putInt("key_epos", endPos);
                bundle.putInt("key_frame_count", cachePos);
                handler.obtainMessage(Synthesizer.MSG_PLAY_PROGRESS, bundle).sendToTarget();
            }
        }
    };

    /**
     * Returns true only when the value actually changes. The unlocked check rejects quickly, and
     * the check repeated under statusLock stops two threads from both winning. For example,
     * setStatus(STATUS_COMPLETED) while already COMPLETED returns false, which is how 10007 acts
     * only once.
     */
    public boolean setStatus(int status){
        if (this.status == SynthesisTask.STATUS_RELEASED || this.status == status) {
            return false;
        }
        synchronized (statusLock) {
            if (this.status == SynthesisTask.STATUS_RELEASED || this.status == status) {
                return false;
            }
            this.status = status;
            return true;
        }
    }

    /**
     * One queued callback: an event with its bundle, or audio under AUDIO_TYPE. 999 stays apart
     * from the service codes in handleEvent, which are all 10000 or above; toString leaves out the
     * audio.
     */
    private static class EventInfo {
        public static final int AUDIO_TYPE = 999;
        public int mEventType;    // event type, or AUDIO_TYPE for cached audio
        public Bundle mBundle;
        public AudioInfo mAudioInfo;

        public EventInfo(int eventType, Bundle bundle, AudioInfo audioInfo) {
            this.mEventType = eventType;
            this.mBundle = bundle;
            this.mAudioInfo = audioInfo;
        }

        @Override
        public String toString() {
            return "EventInfo{" +
                    "mEventType=" + mEventType +
                    ", mBundle=" + mBundle +
                    '}';
        }
    }
}
