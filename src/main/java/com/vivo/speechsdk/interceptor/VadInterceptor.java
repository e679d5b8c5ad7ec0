/*
 * Runs a VAD service over incoming audio and decides which chunks move on. On type 0, onProcess
 * reads the silence limit, denoise flag and request mode from extras, then starts the service with
 * this object as listener. Audio of type 4 is checked by the service rather than forwarded, unless
 * neither denoise nor a silence limit is set. onVadData then forwards checked chunks, holding back
 * at most silenceCount chunks before speech starts. onVadEvent turns service events into speech
 * start and end, errors, the type 2 end of audio and tracker uploads.
 */
package com.vivo.speechsdk.interceptor;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.asr.SessionTracker;
import com.vivo.speechsdk.module.api.session.ISessionFactory;
import com.vivo.speechsdk.module.api.session.ISessionManager;
import com.vivo.speechsdk.module.api.tracker.IDataTracker;
import com.vivo.speechsdk.module.api.vad.IVadService;
import com.vivo.speechsdk.module.api.vad.VadListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

public class VadInterceptor extends BaseInterceptor implements VadListener {

    private final static String LOG_TAG = "VadInterceptor";
    private final static int UNLIMITED = Integer.MAX_VALUE;

    private IVadService vadService;
    private ISessionManager asrSessionManager;
    private IDataTracker dataTracker;
    private int silenceCount = UNLIMITED;
    private int requestMode;
    private boolean speechStarted = false;
    private boolean speechEnded = false;
    private boolean logEnabled = true;
    private StringBuilder logBuilder = new StringBuilder();
    private boolean denoiseEnabled = false;
    private boolean trackingDisabled = false;
    /**
     * Silent chunks seen before speech starts, oldest first. The queue is capped at silenceCount
     * and flushed in order once speech begins.
     */
    private ConcurrentLinkedDeque<byte[]> audioQueue = new ConcurrentLinkedDeque<byte[]>();

    public VadInterceptor(IVadService vadService, int requestMode) {
        this.requestMode = requestMode;
        this.vadService = vadService;
        ISessionFactory sessionFactory = (ISessionFactory) ModuleManager.getInstance().getFactory("Session");
        if (sessionFactory != null) {
            asrSessionManager = sessionFactory.getASRSessionManager();
        }
        dataTracker = (IDataTracker) ModuleManager.getInstance().getService("Tracker", null);
        trackingDisabled = ModuleManager.getInstance().getSpeechContext().isTrackingDisabled();
    }

    private boolean hasSilenceLimit() {
        return silenceCount != UNLIMITED;
    }

    /**
     * Drains the queue oldest first, sending each chunk on as type 4 and to the session manager,
     * so buffered silence arrives before the chunk that started speech.
     */
    private void flushQueue() {
        if (audioQueue.isEmpty()) {
            return;
        }
        while (true) {
            byte[] data = audioQueue.poll();
            if (data == null) {
                break;
            }
            dispatch(4, data);
            sendSessionEvent(3, 2, data);
        }
    }

    @Override
    public void onError(int errorCode, String desc) {
        sendMessage(106, errorCode, 0, desc);
    }

    @Override
    public void onVadData(byte[] data, int flag) {
        if (LogUtil.isPrivateLog()) {
            LogUtil.v(LOG_TAG, String.format("data=%d flag=%d keep=%s queue=%d",
                    data.length, flag, describeKeepCount(), audioQueue.size()));
        }
        SessionTracker.getInstance().track(3);
        if (logEnabled) {
            logBuilder.append(flag);
        }

        // Flag 1 marks speech. The first such flag sets speechStarted once and sends 101, and from
        // then on every chunk passes straight through.
        if (!speechStarted && flag == 1) {
            speechStarted = true;
            dispatchStart(101);
        }

        if (denoiseEnabled) { // 出噪音队列的逻辑

            // With a limit, this branch behaves the same as the one without denoise. Only the
            // no-limit case differs: denoise forwards every chunk here, while the other mode
            // forwards nothing from this callback because onProcess already forwarded the raw
            // audio.
            if (hasSilenceLimit()) {

                if (speechStarted) { // 进入有声队列
                    flushQueue();
                    feedAudio(data, flag);
                } else { // 进入静音队列

                    audioQueue.add(data);
                    // Adding before trimming keeps the newest silenceCount chunks. With
                    // silenceCount 3, after four silent chunks the queue holds chunks 2 to 4; with
                    // 0 it stays empty.
                    if (audioQueue.size() > silenceCount) {
                        audioQueue.removeFirst();
                    }

                }
            } else { // 不限制静音数量，全出
                feedAudio(data, flag);
            }

        } else { // 出无声队列的逻辑

            if (hasSilenceLimit()) {

                if (speechStarted) { // 进入有声队列，限制左边数量
                    flushQueue();
                    feedAudio(data, flag);
                } else { // 进入静音队列，限制左边数量

                    audioQueue.add(data);
                    if (audioQueue.size() > silenceCount) {
                        audioQueue.removeFirst();
                    }

                }

            }
        }
    }

    @Override
    public void onVadEvent(int eventCode, int info) {
        // Events 0 and 1 act only when logEnabled is set, which type 0 derives from a non-zero
        // key_request_mode. Event 0 sends error 30214 when info is 1 and requestMode is not 2, and
        // 30200 otherwise.
        if (eventCode == 0 && logEnabled) {
            LogUtil.i(LOG_TAG, "vad begin time out");
            if (info == 1 && requestMode != 2) {
                sendWithArg(106, 30214);
            } else {
                sendWithArg(106, 30200);
            }
        }

        if (eventCode == 1 && logEnabled) {
            LogUtil.i(LOG_TAG, "vad end time out");
            speechEnded = true;
            dispatchStart(102); // 上抛语音静止事件
        }

        if (eventCode == 2) {
            if (logEnabled) {
                String flag = logBuilder.toString();
                LogUtil.i(LOG_TAG, String.format("vad check count=%d | %s", flag.length(), flag));
            }
            // Speech end 102 is sent at most once per session: it is skipped if event 1 already
            // sent it or if speech never started.
            if (speechStarted && !speechEnded) {
                speechEnded = true;
                dispatchStart(102); // 上抛语音静止事件
            }
            // Type 2 is emitted here rather than forwarded from onProcess, so later interceptors
            // see it only when the service reports event 2; 107 then carries 16 and the event's
            // info.
            dispatch(2, null);
            sendWithArgs(107, 16, info);
        }

        // Tracker uploads happen only if the Tracker service exists and tracking is not disabled;
        // event 7 adds its info under mic.
        if (eventCode == 6 && dataTracker != null && !trackingDisabled) {
            HashMap<String, String> otherInfo = new HashMap<String, String>();
            dataTracker.upload(14, otherInfo);
        }

        if (eventCode == 7 && dataTracker != null && !trackingDisabled) {
            Map<String, String> otherInfo = new HashMap<String, String>();
            otherInfo.put("mic", String.valueOf(info));
            dataTracker.upload(13, otherInfo);
        }

    }


    private void feedAudio(byte[] data, int flag) {
        dispatch(4, data); // 送入vad算法
        if (flag == 1) {
            sendSessionEvent(4, 0, null);
        }
        sendSessionEvent(3, 2, data);
    }


    private String describeKeepCount() {
        if (silenceCount == UNLIMITED) {
            return "all";
        } else {
            return String.valueOf(silenceCount);
        }
    }

    private void sendSessionEvent(int eventCode, int arg1, Object data) {
        if (asrSessionManager != null) {
            asrSessionManager.event(eventCode, arg1, 0, data);
        }
    }

    @Override
    public void onProcess(int type, byte[] data, int arg1, int arg2) {
        switch (type) {
            case 4:
                vadService.check(data);
                break;
            case 2:
            case 3:
                vadService.stop();
                break;
            case 7:
                vadService.event(3);
                break;
            case 5:
                vadService.destroy();
                break;
            case 0:
                // The fields onVadData relies on are set before the service is started with this
                // object as listener. A failed start sends 106 with the code, then 107 with 16.
                silenceCount = extras.getInt("key_silence_count", UNLIMITED);
                denoiseEnabled = extras.getBoolean("key_denoise");
                logEnabled = extras.getInt("key_request_mode") != 0;
                LogUtil.d(LOG_TAG, "KEEP_COUNT | " + silenceCount);
                int errorCode = vadService.start(extras, this);
                if (errorCode != 0) {
                    sendWithArg(106, errorCode);
                    sendWithArg(107, 16);
                }
                break;
        }

        // Raw audio bypasses the VAD only when neither denoise nor a silence limit is active; it
        // is then forwarded and mirrored to the session at once. Type 2 is never forwarded here
        // because onVadEvent sends it.
        if (4 == type || 2 == type) { // 音频和停止消息不无脑传递到下个chain
            if (!denoiseEnabled && !hasSilenceLimit() && 2 != type) {
                // vad算法不介入的情况
                continueChain(type, data, arg1, arg2);
                sendSessionEvent(3, 2, data);
            }
        } else {
            continueChain(type, data, arg1, arg2);
        }
    }
}
