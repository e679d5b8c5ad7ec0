/*
 * Speaks answers either through a synthesis engine taken from TtsFactory (type 1 online, type 2
 * offline) or through one shared MediaPlayer that plays prerecorded local clips and audio URIs,
 * and reports progress to an AnswerTextUpdater. speak picks the engine from network state, offline
 * model readiness and the caller's local preference, then runs its task at once on the caller's
 * thread. The background handler thread only builds the MediaPlayer and the word replacement
 * tables. The volatile flags speaking, playing and initialized are shared by callers and by engine
 * and player callbacks, and stop, pause and resume read them to decide which side to act on.
 */
package com.vivo.agent.speech;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.asr.tts.BaseTtsEngine;
import com.vivo.agent.asr.tts.ISynthesiseInitListener;
import com.vivo.agent.asr.tts.ISynthesiseSpeakListener;
import com.vivo.agent.asr.tts.RoleConfig;
import com.vivo.agent.asr.tts.TtsFactory;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.PackageConstants;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.offline.util.TextHelper;
import com.vivo.agent.receiver.PropertiesReceiver;
import com.vivo.agent.service.audio.AudioFocusManager;
import com.vivo.agent.util.LogUtils2;
import vivo.app.report.ReportBuilder;

import java.util.HashMap;
import java.util.Map;

public class TtsPlayer {
    private final String TAG = "TtsPlayer";

    // 是否正在播放
    private volatile boolean speaking = false;
    /**
     * True from a MediaPlayer start until completion, error, pause or stop; isNewsPlaying reads it
     * alongside the engine state.
     */
    private volatile boolean playing = false;

    private HandlerThread handlerThread;
    private Handler handler;

    private BaseTtsEngine currentEngine;
    private MediaPlayer mediaPlayer;
    /**
     * Cleared on every reset and set once a data source is attached; stop, pause and resume check
     * it so they only act on a player that has a source.
     */
    private volatile boolean initialized = false;

    /**
     * Set only when engine synthesis starts for types other than 1 and 3; onPlayBegin reports a
     * duration only when this is positive, so it stays 0 until the first such speak.
     */
    private long startTime = 0;

    private AnswerTextUpdater listener;
    /**
     * Engine speak deferred until the offline engine reports init success; each new speak, stop
     * and a failed offline init clear it.
     */
    private Runnable pendingTask;

    /**
     * Extension type of the latest speak or playAudio; 3 keeps audio focus after completion or
     * error, and in speak both 3 and 4 request ducking.
     */
    private int extType = -1;
    /**
     * Report fields shared across one speak: buildRoleConfig fills select_role and role,
     * onPlayBegin adds engine_type, and engine completion or error clears the map.
     */
    private Map reportParams = new HashMap();

    /**
     * Parallel arrays used by replaceText, where entry i of the source list is replaced by entry i
     * of the destination list.
     */
    private String[] replaceSrcWords;
    private String[] replaceDestWords;

    public TtsPlayer() {
        handlerThread = new HandlerThread("tts_player_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Player creation and table loading run on the handler thread, so mediaPlayer and the
        // replacement arrays are null until this task has run; speak, playAudio and replaceText
        // check for null.
        handler.post(() -> initPlayer());
    }

    private void initPlayer() {
        // Hotword lists saved in preferences take priority over the packaged string arrays.
        if (PropertiesReceiver.hasSavedHotWords()) {
            replaceSrcWords = PropertiesReceiver.splitByAmpersand(AgentPreferences.getValue("hot_words_list", "replace_src_tts_config", "null"));
            replaceDestWords = PropertiesReceiver.splitByAmpersand(AgentPreferences.getValue("hot_words_list", "replace_dest_tts_config", "null"));
        } else {
            replaceSrcWords = AgentApplication.getContext().getResources().getStringArray(R.array.replace_src_tts);
            replaceDestWords = AgentApplication.getContext().getResources().getStringArray(R.array.replace_dest_tts);
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        // These listeners are attached once here; playAudio sets its own prepared listener on each
        // call.
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
    }

    public void createOnlineTts() {
        createVivoOnlineTts();
    }

    // 创建在线合成引擎
    private void createVivoOnlineTts() {
        // Any existing online engine is destroyed first, so repeated calls rebuild it; the built
        // engine is not assigned to currentEngine here, as speak looks engines up through
        // TtsFactory.findTtsEngine.
        TtsFactory.destroyEngine(1);
        BaseTtsEngine mTtsEngine = TtsFactory.buildTtsEngine(AgentApplication.getContext(),
                1, initListener);
        LogUtils2.d(TAG, "createAcmeOnlineTts " + mTtsEngine);
    }

    public void destroyOnlineTts() {
        TtsFactory.destroyEngine(1);
        // Clears currentEngine whichever engine it held, so the engine checks in isEngineSpeaking,
        // stop, pause and resume do nothing until speak chooses an engine again.
        currentEngine = null;
        LogUtils2.d(TAG, "destroyOnlineTts " + currentEngine);
    }

    /**
     * The engine is returned rather than stored so speak can make it current; its init result
     * arrives through initListener, which runs any pendingTask.
     */
    public BaseTtsEngine createOfflineTts() {
        BaseTtsEngine mTtsEngine = TtsFactory.buildTtsEngine(AgentApplication.getContext(),
                2, initListener);
        LogUtils2.d(TAG, "createOfflineTts " + mTtsEngine);
        return mTtsEngine;
    }

    public void destroyOfflineTts() {
        TtsFactory.destroyEngine(2);
        LogUtils2.d(TAG, "destroyOfflineTts ");
    }

    // 新闻是否正在播放
    public boolean isNewsPlaying() {
        // Busy when the MediaPlayer has a source and is playing, when an engine speak is flagged,
        // or when the engine itself reports speaking.
        boolean flag = mediaPlayer != null && initialized && playing;
        LogUtils2.i(TAG, "isNewsPlaying isInited: " + initialized + " ; flag: " + flag + " isSpeaking: " +
                speaking + "tts is play: " + isEngineSpeaking());
        return flag || speaking || isEngineSpeaking();
    }

    // TTS是否正在播放
    public boolean isEngineSpeaking() {
        if (null != currentEngine) {
            return currentEngine.isSpeaking();
        }
        return false;
    }

    public void setListener(AnswerTextUpdater listener) {
        this.listener = listener;
    }

    /**
     * Chooses currentEngine, then runs ttsTask synchronously. Types 1 and 3 always go to the
     * engine; other types first look for a prerecorded local clip, only when the offline engine is
     * current, and fall back to engine synthesis. Every path that cannot play reports
     * onCompleted(-1).
     */
    public void speak(final int type, final String text, final String speaker, boolean isLocalTts,
                      final int exttype, final String ttsType, final boolean isScreenRead, String emotion) {
        this.extType = exttype;
        // Drops a deferred speak from an earlier call so only the newest text can be spoken once
        // offline init finishes.
        this.pendingTask = null;
        Context context = AgentApplication.getContext();
        int connectType = NetworkUtils.getConnectType(context);
        BaseTtsEngine mOfflineProcess = TtsFactory.findTtsEngine(2);
        BaseTtsEngine mVivoOnlineProcess = TtsFactory.findTtsEngine(1);
        LogUtils2.d(TAG, "connectType " + connectType + ", local " + isLocalTts
                + " , mAcmeOnlineProcess" + mVivoOnlineProcess + ", exttype " + exttype
                + ", ttsType " + ttsType + ", speaker " + speaker);

        // onStart fires before any engine is chosen, so even the exit with no engine gives onStart
        // followed by onCompleted(-1).
        if (listener != null) {
            listener.onStart();
        }
        Runnable ttsTask = new Runnable() {
            @Override
            public void run() {
                LogUtils2.d(TAG, "ttsTask run!");
                int streamType = AudioConfigUtil.getTtsStreamType(AgentApplication.getContext());
                // Type 1 and a connected TWS headset force STREAM_MUSIC; all other cases use the
                // configured TTS stream.
                if (BluetoothTwsManager.getInstance().isTwsConnected() || type == 1) {
                    streamType = AudioManager.STREAM_MUSIC;
                }
                String tempSpeaker = speaker;
                // Types 1 and 3 skip the local clip lookup, the audio focus request, the offline
                // speaker remap and the latency timer, and speak at once even if the offline
                // engine has not finished init; an empty text still reaches the engine.
                if (type == 1 || type == 3) {
                    speaking = true;
                    if (null != currentEngine) {
                        RoleConfig roleConfig = buildRoleConfig(replaceText(text), tempSpeaker, streamType, emotion);
                        currentEngine.speak(roleConfig, speakListener);
                    } else {
                        if (null != listener) {
                            listener.onCompleted(-1);
                        }
                        speaking = false;
                        LogUtils2.w(TAG, "mCurrentTtsProcess isn't init. wait for init!");
                    }
                } else {
                    if (!TextUtils.isEmpty(text)) {
                        // Ducking is requested for extension types 3 and 4, so exttype 4 gives
                        // isDuckAudio true while exttype 2 gives false.
                        boolean isDuckAudio = exttype == 3;
                        isDuckAudio |= exttype == 4;
                        LogUtils2.d(TAG, "tts play text not null, is duck " + isDuckAudio);
                        AudioFocusManager.getInstance(AgentApplication.getContext()).requestAudio(
                                AudioConfigUtil.isTtsStreamDefault(AgentApplication.getContext()),
                                2, isDuckAudio);
                        // Punctuation is stripped only for the clip lookup; the engine path below
                        // still speaks the original text after replaceText.
                        String safetext = IoUtils.removePunctuation(text);
                        String tempTtsFile = null;
                        // 判断是否使用本地声音
                        if (currentEngine != null && currentEngine.getProcessType() == 2) {
                            tempTtsFile = LocalTtsUtil.getLocalTtsPath(safetext, speaker);
                        }
                        // A non-empty path means a prerecorded clip exists; it is prepared
                        // synchronously on this thread and reported to the listener as tts type 4.
                        if (!TextUtils.isEmpty(tempTtsFile)) {
                            LogUtils2.d(TAG, "local tts : " + tempTtsFile);
                            if (null == mediaPlayer) {
                                if (null != listener) {
                                    listener.onCompleted(-1);
                                }
                                LogUtils2.e(TAG, "player is null");
                            } else {
                                // Locking the player keeps reset, source and start from
                                // interleaving with playAudio and stopMediaPlayer, which hold the
                                // same monitor.
                                synchronized (mediaPlayer) {
                                    try {
                                        mediaPlayer.reset();
                                        initialized = false;
                                        mediaPlayer.setAudioStreamType(streamType);
                                        mediaPlayer.setDataSource(tempTtsFile);
                                        initialized = true;
                                        mediaPlayer.prepare();
                                        playing = true;
                                        if (null != listener) {
                                            listener.onSpeakBegin();
                                            listener.setTtsType(4);
                                        }
                                        mediaPlayer.start();
                                    } catch (Exception e) {
                                        if (null != listener) {
                                            listener.onCompleted(-1);
                                        }
                                        LogUtils2.e(TAG, "play", e);
                                    }
                                }
                            }
                        } else {
                            speaking = true;
                            // Start point for the duration that onPlayBegin reports.
                            startTime = System.currentTimeMillis();
                            if (null != currentEngine) {
                                // With the offline engine the speaker is remapped, yunye to
                                // xiaoliang and any other speaker to vivoHelper; the online engine
                                // keeps the requested speaker.
                                boolean isYunYeSpeaker = TextUtils.equals(speaker, "yunye");
                                if (currentEngine.getProcessType() == 2) {
                                    LogUtils2.d(TAG, "use offline play voice");
                                    tempSpeaker = isYunYeSpeaker ? "xiaoliang" : "vivoHelper";
                                }
                                RoleConfig roleConfig = buildRoleConfig(replaceText(text), tempSpeaker, streamType, emotion);
                                // An offline engine still initialising gets the speak wrapped in
                                // pendingTask, which onInitSuccess for type 2 runs; speaking stays
                                // true meanwhile, so isNewsPlaying reports busy.
                                if (currentEngine.getProcessType() == 2
                                        && !currentEngine.hasInit()) {
                                    LogUtils2.d(TAG, "offline engine not init success should wait");
                                    pendingTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            // currentEngine is read again when the task runs
                                            // because destroyOnlineTts can clear it before init
                                            // finishes.
                                            if (null != currentEngine) {
                                                currentEngine.speak(roleConfig, speakListener);
                                            }
                                        }
                                    };
                                } else {
                                    currentEngine.speak(roleConfig, speakListener);
                                    LogUtils2.d(TAG, "tts type is " + currentEngine.getProcessType());
                                }
                            } else {
                                LogUtils2.w(TAG, "mCurrentTtsProcess is null");
                                speaking = false;
                                if (null != listener) {
                                    listener.onCompleted(-1);
                                }
                            }
                        }
                    } else {
                        // Empty text for types other than 1 and 3 ends at once with
                        // onCompleted(-1), without requesting audio focus.
                        speaking = false;
                        if (null != listener) {
                            listener.onCompleted(-1);
                        }
                    }
                }
            }
        };
        // useLocalTts is false only when an online engine exists and the caller did not ask for
        // local TTS.
        boolean useLocalTts = true;
        if (mVivoOnlineProcess != null && !isLocalTts) {
            useLocalTts = false;
        }
        LogUtils2.d(TAG, "oriL " + isLocalTts + ",uselocal " + useLocalTts);
        // Offline is chosen when the offline model is not ready and there is either no connection
        // (connectType 0) or a local preference, or when the model is ready, local is preferred,
        // and the network is weak or not preferred. Example: model ready, network strong and
        // preferred, isLocalTts false with an online engine present, so both clauses are false and
        // the online branch runs.
        if ((!ModelManager.getInstance(context).isOfflineModelReady() && (connectType == 0 || useLocalTts))
                || (ModelManager.getInstance(context).isOfflineModelReady()
                && (NetworkUtils.isNetworkWeak(context) || !ModelManager.getInstance(context).isNetworkPreferred())
                && useLocalTts)) {
            // 无网络、有本地声音情况使用离线TTS，或者当前倾向于使用离线TTS
            if (null != mOfflineProcess) {
                // An existing offline engine is destroyed and rebuilt on every offline speak, so
                // the fresh engine's hasInit decides whether the speak is deferred.
                TtsFactory.destroyEngine(2);
                mOfflineProcess = null;
            }
            currentEngine = mOfflineProcess == null ? createOfflineTts() : mOfflineProcess;
        } else if (null != mVivoOnlineProcess) {
            currentEngine = mVivoOnlineProcess;
            LogUtils2.d(TAG, "current tts is acme");
        } else {
            // No online engine and offline not selected: nothing is spoken and the listener gets
            // onCompleted(-1).
            LogUtils2.d(TAG, "tts engine is not init");
            if (null != listener) {
                listener.onCompleted(-1);
            }
            return;
        }
        // Runs on the caller's thread, not the handler thread.
        ttsTask.run();
    }

    /**
     * Streams a URI through the shared MediaPlayer without any engine. With no connection
     * (connectType 0) it returns before onStart, so the listener hears nothing; otherwise every
     * failure ends with onCompleted(-1). Ducking is requested only for exttype 3.
     */
    public void playAudio(final String audioUri, final int exttype) {
        Context context = AgentApplication.getContext();
        int connectType = NetworkUtils.getConnectType(context);
        if (connectType == 0) {
            return;
        }
        this.extType = exttype;
        if (null != listener) {
            listener.onStart();
        }
        int streamType = AudioConfigUtil.getTtsStreamType(AgentApplication.getContext());
        if (BluetoothTwsManager.getInstance().isTwsConnected()) {
            streamType = AudioManager.STREAM_MUSIC;
        }
        LogUtils2.d(TAG, "tts play audioUri = " + audioUri + ", exttype " + exttype);
        if (!TextUtils.isEmpty(audioUri) && null != mediaPlayer) {
            boolean isDuckAudio = false;
            if (exttype == 3) {
                isDuckAudio = true;
            }
            AudioFocusManager.getInstance(AgentApplication.getContext()).requestAudio(
                    AudioConfigUtil.isTtsStreamDefault(AgentApplication.getContext()),
                    2, isDuckAudio);
            synchronized (mediaPlayer) {
                try {
                    mediaPlayer.reset();
                    initialized = false;
                    mediaPlayer.setAudioStreamType(streamType);
                    mediaPlayer.setDataSource(audioUri);
                    initialized = true;
                    // Playback starts only in onPrepared after prepareAsync returns, so
                    // onSpeakBegin is sent before playing turns true.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            playing = true;
                            LogUtils2.d(TAG, "tts play prepare success");
                            mp.start();
                        }
                    });
                    if (null != listener) {
                        listener.onSpeakBegin();
                    }
                    mediaPlayer.prepareAsync();
                    LogUtils2.d(TAG, "tts play prepare async");
                } catch (Exception e) {
                    LogUtils2.e(TAG, "play", e);
                    if (null != listener) {
                        listener.onCompleted(-1);
                    }
                }
            }
        } else if (null != listener) {
            listener.onCompleted(-1);
        }
    }

    /**
     * Applies each source and destination pair in order, each result feeding the next pair, and
     * skips all replacement when either array is null or their lengths differ. replaceAll treats
     * each source word as a regular expression; e.g. sources [A] and destinations [B] turn AA into
     * BB.
     */
    private String replaceText(String text) {
        String resultText = text;
        if (null != replaceSrcWords && null != replaceDestWords && replaceSrcWords.length == replaceDestWords.length) {
            for (int i = 0; i < replaceSrcWords.length; i++) {
                if (resultText.contains(replaceSrcWords[i])) {
                    resultText = resultText.replaceAll(replaceSrcWords[i], replaceDestWords[i]);
                }
            }
        }
        return resultText;
    }

    /**
     * Stops engine speech and the MediaPlayer together. The flag is captured first: the engine is
     * stopped when either the flag or the engine says it is speaking, but onCompleted(1) is sent
     * only when the flag was set, and the engine's later onPlayCompleted then sees speaking false
     * and sends no onCompleted(0).
     */
    public void stop() {
        boolean isSpeaking = speaking;
        speaking = false;
        // Clearing pendingTask keeps an offline init that finishes later from starting the stopped
        // speech.
        pendingTask = null;
        if (null != currentEngine) {
            if (currentEngine.isSpeaking() || isSpeaking) {
                currentEngine.stop();
            }
            speaking = false;
            if (null != listener && isSpeaking) {
                listener.onCompleted(1);
            }
        }
        speaking = false;
        stopMediaPlayer();
    }

    /**
     * Pauses whichever side is active: the MediaPlayer only when local TTS is enabled and it is
     * actually playing, and the engine only when the speaking flag is set; with both active the
     * listener gets onSpeakPaused twice.
     */
    public void pause() {
        if (mediaPlayer != null) {
            if (LocalTtsUtil.isLocalTtsEnabled() && initialized && mediaPlayer.isPlaying()) {
                if (null != listener) {
                    listener.onSpeakPaused();
                }
                try {
                    playing = false;
                    mediaPlayer.pause();
                } catch (Exception e) {
                    LogUtils2.w(TAG, "pause", e);
                }
            }
        }
        // Once cleared here, a later stop sends no onCompleted(1) for the paused engine speech.
        if (speaking) {
            speaking = false;
            if (null != currentEngine) {
                currentEngine.pause();
            }
            if (null != listener) {
                listener.onSpeakPaused();
            }
        }
    }

    /**
     * Restarts the MediaPlayer when local TTS is enabled, a source is attached and it is not
     * playing; the engine is resumed only when it reports speaking itself, because pause already
     * cleared the speaking flag.
     */
    public void resume() {
        if (LocalTtsUtil.isLocalTtsEnabled() && mediaPlayer != null && initialized && !mediaPlayer.isPlaying()) {
            if (null != listener) {
                listener.onSpeakResumed();
            }
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                LogUtils2.e(TAG, "", e);
            }
        }
        boolean isTtsSpeaking = false;

        if (null != currentEngine) {
            isTtsSpeaking = currentEngine.isSpeaking();
        }

        if (isTtsSpeaking) {
            speaking = true;
            if (null != currentEngine) {
                LogUtils2.d(TAG, "mCurrentProcess.resume");
                currentEngine.resume();
            }
            if (null != listener) {
                listener.onSpeakResumed();
            }
        }
    }

    /**
     * Stops only a player that has a source and reports onCompleted(1) only when it was actually
     * playing; the reset always runs so the next setDataSource starts from the idle state.
     */
    private void stopMediaPlayer() {
        LogUtils2.i(TAG, "stop play:" + initialized);
        if (mediaPlayer != null && initialized) {
            boolean wasPlaying = false;
            try {
                wasPlaying = mediaPlayer.isPlaying();
                mediaPlayer.stop();
            } catch (Exception e) {
                LogUtils2.e(TAG, "", e);
            }

            playing = false;
            LogUtils2.i(TAG, "stop play:" + wasPlaying);
            if (null != listener && wasPlaying) {
                listener.onCompleted(1);
            }
        }

        if (null != mediaPlayer) {
            synchronized (mediaPlayer) {
                try {
                    mediaPlayer.reset();
                    initialized = false;
                } catch (Exception e) {
                    LogUtils2.e(TAG, "", e);
                }
            }
        }
    }

    // 监听mediaplayer的播放
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completion of either a clip from speak or a URI from playAudio: focus is released
            // unless extType is 3, then the listener gets onCompleted(0).
            playing = false;
            LogUtils2.w(TAG, "tts: onCompletion , extType: " + extType);
            AudioFocusManager.getInstance(AgentApplication.getContext()).setNlgRequest(false);
            if (extType != 3) {
                AudioFocusManager.getInstance(AgentApplication.getContext()).abandonFocus();
            }
            if (null != listener) {
                listener.onCompleted(0);
            }
        }
    };

    // 监听mediaplayer的错误
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            playing = false;
            boolean isNewsPlaying = mp.isPlaying();
            LogUtils2.w(TAG, "TTS error : what = " + what + " , extra = " + extra + ";isNewsPlaying:" + isNewsPlaying + ", extType: " + extType);
            AudioFocusManager.getInstance(AgentApplication.getContext()).setNlgRequest(false);
            if (3 != extType) {
                AudioFocusManager.getInstance(AgentApplication.getContext()).abandonFocus();
            }
            // Failure is reported whether or not the player had started playing.
            if (null != listener) {
                listener.onCompleted(-1);
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and the listener sees only onCompleted(-1).
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // MediaPlayer buffering percent goes through the same onBufferProgress that engine
            // playback progress uses.
            if (null != listener) {
                listener.onBufferProgress(percent);
            }
        }
    };

    private ISynthesiseSpeakListener speakListener = new ISynthesiseSpeakListener() {

        @Override
        public void onPlayBegin(int engineType) {
            // Engine types 2 and 3 report event 00004|032 with the collected role fields and type
            // 1 reports 00003|032; each also reports the time since startTime once it has been
            // set, then sends onSpeakBegin. Other engine types only set the TTS type.
            speaking = true;
            if (null != listener) {
                listener.setTtsType(engineType);
            }
            if (engineType == 2
                    || engineType == 3) {
                LogUtils2.v(TAG, "onPlayBegin ttsType is Offline");
                reportParams.put("engine_type", "" + engineType);
                // For type 2 the reported role is overwritten by the selected role; type 3 keeps
                // the role derived in buildRoleConfig from the local IPC speaker.
                if (engineType != 3) {
                    reportParams.put("role", reportParams.get("select_role"));
                }
                listener.onDataReport("00004|032", reportParams, 1);
                if (0 < startTime) {
                    Map<String, String> param = new HashMap<>();
                    param.put("duration", "" + (System.currentTimeMillis() - startTime));
                    listener.onDataReport("00006|032", param, 1);
                }
                if (null != listener) {
                    listener.onSpeakBegin();
                }
            } else if (engineType == 1) {
                LogUtils2.v(TAG, "onPlayBegin ttsType is acme online");
                Map<String, String> param = new HashMap<>();
                param.put("engine_type", "1");
                listener.onDataReport("00003|032", param, 2);
                if (0 < startTime) {
                    Map<String, String> sparam = new HashMap<>();
                    sparam.put("duration", "" + (System.currentTimeMillis() - startTime));
                    sparam.put("engine_type", "1");
                    listener.onDataReport("00006|032", sparam, 1);
                }
                if (null != listener) {
                    listener.onSpeakBegin();
                }
            }
        }

        @Override
        public void onEnd(int engineType) {
        }

        @Override
        public void onBufferProgress(int engineType, int percent, int beginPos, int endPos, byte[] data, String viseme) {
        }

        @Override
        public void onPlayCompleted(int ttsType) {
            LogUtils2.d(TAG, "onPlayCompleted , extType " + extType);
            // Only a speak still flagged as speaking yields onCompleted(0); after stop or pause
            // has cleared the flag, completion is silent.
            boolean speakCompleted = speaking;
            speaking = false;
            AudioFocusManager.getInstance(AgentApplication.getContext()).setNlgRequest(false);
            if (extType != 3) {
                AudioFocusManager.getInstance(AgentApplication.getContext()).abandonFocus();
            }
            if (null != listener && speakCompleted) {
                listener.onCompleted(0);
            }
            // Cleared here and in onError so each speak's report starts from the fields
            // buildRoleConfig adds.
            reportParams.clear();
        }

        @Override
        public void onPlayProgress(int engineType, int percent, int beginPos, int endPos) {
            if (null != listener) {
                listener.onBufferProgress(percent);
            }
        }

        @Override
        public void onSpeakPaused(int engineType) {
            speaking = false;
        }

        @Override
        public void onSpeakResumed(int engineType) {
            speaking = true;
        }

        @Override
        public void onEvent(int engineType, int eventType, Bundle bundle) {
            LogUtils2.d(TAG, "onEvent | eventType = " + eventType);
            // For event 5002 the bundle's key_error_code is reported under asr_id with type tts.
            if (eventType == 5002) {
                int error = bundle.getInt("key_error_code");
                Map<String, String> param = new HashMap<>();
                param.put("asr_id", "" + error);
                param.put("type", "tts");
                listener.onDataReport("00016|032", param, 1);
            }
        }

        @Override
        public void onError(int engineType, int errorCode, String error) {
            // Engine errors end the speak with onCompleted(-1); engine types other than 2 also
            // send a 10063_14 report whose sub event carries the error code.
            speaking = false;
            LogUtils2.i(TAG, "onError : " + errorCode);
            if (null != listener) {
                listener.setTtsType(engineType);
                listener.onCompleted(-1);
            }
            if (engineType != 2) {
                new ReportBuilder(10063, AppVersionUtils.getVersionName(AgentApplication.getContext()), 4, 1)
                        .setPackageName("com.vivo.agent")
                        .setProcessName("com.vivo.agent")
                        .setEventId("10063_14")
                        .setSubEventId("10063_14_" + errorCode)
                        .putExtra(1, "" + engineType)
                        .report();
            }
            reportParams.clear();
        }
    };

    private ISynthesiseInitListener initListener = new ISynthesiseInitListener() {
        @Override
        public void onInitSuccess(int engineType) {
            LogUtils2.d(TAG, "tts type is " + engineType + " ,init success "
            );
            // Only offline init runs the deferred speak, and it is cleared after running so it
            // fires once.
            if (engineType == 2 && pendingTask != null) {
                pendingTask.run();
                pendingTask = null;
            }
        }

        @Override
        public void onInitFailed(int engineType, int errorCode, String error) {
            LogUtils2.d(TAG, "tts tts is " + engineType + " init failed: " + error);
            // A failed init of either engine reports onCompleted(-1) even when no speak is
            // waiting, drops a deferred offline speak, and destroys the engine so a later speak or
            // create builds it again.
            if (null != listener) {
                listener.onCompleted(-1);
            }
            if (engineType == 2) {
                pendingTask = null;
            }
            TtsFactory.destroyEngine(engineType);
            if (engineType != 2) {
                new ReportBuilder(10063, AppVersionUtils.getVersionName(AgentApplication.getContext()), 4, 1)
                        .setPackageName("com.vivo.agent")
                        .setProcessName("com.vivo.agent")
                        .setEventId("10063_14")
                        .setSubEventId("10063_14_" + errorCode)
                        .putExtra(1, "" + engineType)
                        .report();
            }
        }
    };

    /**
     * Builds the engine request and, as a side effect, records select_role and role in
     * reportParams for onPlayBegin. The local IPC speaker is set only when the offline model is
     * ready, but role is always derived from ModelManager's local IPC speaker.
     */
    public RoleConfig buildRoleConfig(String text,
                                      String speaker,
                                      int stream,
                                      String emotion) {
        RoleConfig.Builder builder = new RoleConfig.Builder()
                .withSpeaker(speaker)
                .withKeyLocal(false)
                .withStreamType(stream)
                .withText(text)
                .withRequestFocus(false)
                .withIsScreenRead(false)
                .withEmotion(emotion);

        if (ModelManager.getInstance(AgentApplication.getContext()).isOfflineModelReady()) {
            builder.withLocalIPCSpeaker(ModelManager.getInstance(AgentApplication.getContext()).getLocalIpcSpeaker(speaker));
        }
        reportParams.put("select_role", PackageConstants.SpeakerAliasMapper.toSpeakerCode(speaker));
        reportParams.put("role", PackageConstants.SpeakerAliasMapper.toSpeakerCode(TextHelper.stripJoviPrefix(ModelManager.getInstance(AgentApplication.getContext()).getLocalIpcSpeaker(speaker))));
        return builder.build();
    }

    /**
     * Ends the connection opened ahead of the first speak, unless the online engine is speaking.
     */
    public void releasePreConnect() {
        // The engine is looked up in TtsFactory rather than taken from currentEngine, so this acts
        // even while the offline engine is current.
        BaseTtsEngine onlineEngine = TtsFactory.findTtsEngine(1);
        if (onlineEngine != null && !onlineEngine.isSpeaking()) {
            onlineEngine.stop();
        }
    }

    /**
     * Does nothing when no online engine has been built; releasePreConnect stops the same engine
     * when it is idle.
     */
    public void startOnlineConnection() {
        BaseTtsEngine onlineEngine = TtsFactory.findTtsEngine(1);
        if (onlineEngine != null) {
            onlineEngine.startWsConnection();
        }
    }
}
