/*
 * Gates audio and timeouts for an ASR service inside an interceptor chain. Audio that arrives
 * before EVENT_START is held in pendingAudio and flushed to the service once started; after that,
 * chunks go straight through behind any leftover buffer. A Handler on the supplied looper runs two
 * delayed timers. MSG_START_TIMEOUT is armed on start or on detected voice, restarted on partial
 * results, and reports message 106 with 30201. MSG_STOP_TIMEOUT is armed on stop unless a
 * VAD-ended result came first, and reports 107 with 2. Stop, cancel and release set stopped under
 * the instance lock, so a later EVENT_VOICE cannot arm the timer again.
 */
package com.vivo.speechsdk.interceptor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.asr.IASRService;

import java.util.concurrent.ConcurrentLinkedDeque;

public class AsrInterceptor extends BaseInterceptor implements Handler.Callback {

    private static final String TAG2 = "ASRInterceptor";
    private IASRService asrService;
    //引擎模式
    private int engineMode;

    //总超时时间
    private int timeoutMs;

    //静音检测是否开启
    private boolean vadEnabled;

    //静音计数
    private int silenceCount;
    private boolean started = false;
    /**
     * 标记是否已调用停止、取消或释放
     */
    private volatile boolean stopped = false;
    private static final int MSG_START_TIMEOUT = 1;
    private static final int MSG_STOP_TIMEOUT = 2;

    private final static int MODE_FLAG = 1;

    private static final int STOP_WAIT_MS = 1000 * 5;

    /**
     * Chunks received before EVENT_START, in arrival order; emptied by a flush, by cancel or
     * release, or by a stop that comes before start.
     */
    private ConcurrentLinkedDeque<byte[]> pendingAudio;
    private boolean endByVad = false;
    private Handler handler2;

    /**
     * Bundle.getInt returns 0 for a missing key, so an absent key_asr_time_out makes every armed
     * start timer fire with no delay; the looper decides which thread handleMessage runs on.
     */
    public AsrInterceptor(IASRService service, Bundle bundle, Looper looper) {
        this.asrService = service;
        this.engineMode = bundle.getInt("key_engine_mode");
        this.timeoutMs = bundle.getInt("key_asr_time_out");
        this.vadEnabled = bundle.getBoolean("key_vad_enable", true);
        this.silenceCount = bundle.getInt("key_silence_count");
        this.pendingAudio = new ConcurrentLinkedDeque<>();
        this.handler2 = new Handler(looper, this);
    }

    /**
     * Drains with poll until it returns null, so chunks added during the drain are also fed; each
     * chunk is passed with its full length.
     */
    private void flushPendingAudio() {
        if (!pendingAudio.isEmpty()) {
            LogUtil.i(TAG2, "缓存音频队列大小 size=" + pendingAudio.size());
            while (true) {
                byte[] data = pendingAudio.poll();
                if (data != null) {
                    LogUtil.i(TAG2, "送缓存队列数据 data=" + data);
                    asrService.feedAudioData(data, data.length);
                } else {
                    break;
                }
            }

        }
    }


    /**
     * Returns false, so the Handler's own handleMessage also runs after this callback.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == MSG_START_TIMEOUT) {
            sendWithArg(106, 30201);
        }

        if (msg.what == MSG_STOP_TIMEOUT) {
            sendWithArg(107, 2);
        }
        return false;
    }


    @Override
    public void onProcess(int event, byte[] data, int arg1, int arg2) {

        switch (event) {
            case InterceptorEvent.EVENT_START:
                started = true;
                flushPendingAudio();
                //开始计时
                if (engineMode != 4 && (!vadEnabled || silenceCount == Integer.MAX_VALUE)) {
                    handler2.sendEmptyMessageDelayed(MSG_START_TIMEOUT, timeoutMs);
                }
                break;

            case InterceptorEvent.EVENT_STOP:
                synchronized (this) {
                    stopped = true;
                    // Restarts a pending start timer, or clears every pending message if none was
                    // pending or the interceptor never started.
                    resetTimeout();
                    if (!started) {
                        pendingAudio.clear();
                    }
                }
                // removeMessages first so a repeated stop restarts the 5-second wait instead of
                // queuing a second timeout.
                if (!endByVad) {
                    handler2.removeMessages(MSG_STOP_TIMEOUT);
                    handler2.sendEmptyMessageDelayed(MSG_STOP_TIMEOUT, STOP_WAIT_MS);
                }

                asrService.stop();
                break;

            case InterceptorEvent.EVENT_CANCEL:
                synchronized (this) {
                    stopped = true;
                    handler2.removeMessages(MSG_START_TIMEOUT);
                    pendingAudio.clear();
                }

                asrService.cancel();
                break;

            case InterceptorEvent.EVENT_DATA:
                if (data != null) {
                    if (started) {
                        flushPendingAudio();
                        asrService.feedAudioData(data, data.length);
                    } else {
                        pendingAudio.add(data);
                    }
                }
                break;

            case InterceptorEvent.EVENT_RELEASE:
                synchronized (this) {
                    stopped = true;
                    handler2.removeMessages(MSG_START_TIMEOUT);
                    pendingAudio.clear();
                }
                asrService.destroy();
                break;

            case InterceptorEvent.EVENT_VOICE:
                // Locked together with the stop, cancel and release paths, so the stopped check
                // and the arming happen as one step against them.
                synchronized (this) {
                    if (!stopped) {
                        //开始超时计时
                        handler2.sendEmptyMessageDelayed(MSG_START_TIMEOUT, timeoutMs);
                    }
                }
                break;

            case InterceptorEvent.EVENT_RESULT:
                synchronized (this) {
                    // arg1 equal to MODE_FLAG (1) marks a result that VAD ended; clearing all
                    // messages drops both timers, and endByVad keeps a later EVENT_STOP from
                    // arming the stop timeout.
                    if (arg1 == MODE_FLAG) {
                        //由vad结束识别，取消所有计时
                        endByVad = true;
                        handler2.removeCallbacksAndMessages(null);
                    } else {
                        // 重新开始计时
                        resetTimeout();
                    }
                }
                break;

            case InterceptorEvent.EVENT_DONE:
                // A finished recognition needs no timeout, so all pending timers are dropped.
                handler2.removeCallbacksAndMessages(null);
                break;

            default:
                break;
        }
    }

    /**
     * Example: a start timer is pending and started is true, so a fresh full timeoutMs window
     * begins; in every other case all messages go, including a pending MSG_STOP_TIMEOUT.
     */
    private void resetTimeout() {
        if (handler2.hasMessages(MSG_START_TIMEOUT) && started) {
            handler2.removeMessages(MSG_START_TIMEOUT);
            handler2.sendEmptyMessageDelayed(MSG_START_TIMEOUT, timeoutMs);
        } else {
            handler2.removeCallbacksAndMessages(null);
        }
    }
}
