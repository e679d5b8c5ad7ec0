/*
 * Queues PCM chunks from check() and handles them on one pooled worker thread, which cuts them
 * into fixed-size frames, runs each through VadDetector and forwards results to a VadEventHandler.
 * start() arms a run by clearing the queue, reading both timeouts and submitting vadTask. stop()
 * and destroy() end the run by enqueueing marker arrays that the worker compares by content.
 * Outside meeting mode, detector output is regrouped into 1280-byte chunks tagged with a verdict
 * from the last three frame flags. The worker sends closing events and drops running as it exits.
 */
package com.vivo.speechsdk.module.vad;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.common.utils.ByteUtils;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.vad.IVadService;
import com.vivo.speechsdk.module.api.vad.VadListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class VadServiceImpl implements IVadService {
    private static final String TAG = "VadServiceImpl";
    private static final int DEFAULT_FRONT_TIME_MS = 5000;
    private static final int DEFAULT_END_TIME_MS = 1000;
    public static final int BUFFER_SIZE_LONG = 1024;
    public static final int BUFFER_SIZE_SHORT = 512;
    public static final int OUTPUT_FRAME_SIZE = 1280;

    private static final int FLAG_WINDOW_SIZE = 3;
    private static final int FLAG_SPEECH = 1;
    private static final int FLAG_SILENCE = 0;

    private final AtomicBoolean running = new AtomicBoolean();
    private static final byte[] STOP_SIGNAL = "STOP".getBytes();
    private static final byte[] DESTROY_SIGNAL = "DESTROY".getBytes();

    private final String modeName;
    private final boolean contextFlag;
    private final int frameSize;
    private final Looper looper;

    private final ByteBuffer frameBuffer;
    private final ByteBuffer vadOutBuffer;
    private final LinkedBlockingQueue<byte[]> audioQueue;
    /**
     * Ring of the last three valid detector flags, written at flagIndex; it starts as all zeros,
     * so isSpeechWindow() reports 0 until three speech frames have arrived.
     */
    private volatile int[] vadFlags = new int[FLAG_WINDOW_SIZE];
    /**
     * Starts at -1 so the first increment writes slot 0.
     */
    private int flagIndex = -1;

    private int frontTimeMs;
    private int endTimeMs;
    private boolean denoiseEnabled = false;
    private int vadMode = 0;
    /**
     * Latched to 1 by any frame whose fake two-channel flag is 1, and read only after the worker
     * loop ends.
     */
    private int fakeStereo;
    private final int audioMode;
    private boolean meetMode = false;
    private final VadAudio vadResult;
    private VadEventHandler eventHandler;
    private final VadDetector detector;

    public VadServiceImpl(boolean denoiseEnabled, String modeName, Looper looper, int vadMode, int audioMode) {
        this.modeName = modeName;
        // Meeting mode sends per-frame begin and end offsets as events 4 and 5, plus the silence
        // value, instead of using the 1280-byte output path.
        meetMode = "meet_online".equals(modeName) || "meet_offline".equals(modeName);
        this.denoiseEnabled = denoiseEnabled;
        this.audioMode = audioMode;
        this.vadMode = vadMode;
        this.looper = looper;
        this.contextFlag = ModuleManager.getInstance().getSpeechContext().isEnabled();
        // Frame size in bytes: with denoise, 512 when audioMode is 1 and 1024 otherwise; without
        // denoise, 1024 when vadMode is 0 and 512 otherwise.
        if (denoiseEnabled) {
            if (audioMode == 1) {
                this.frameSize = BUFFER_SIZE_SHORT;
            } else {
                this.frameSize = BUFFER_SIZE_LONG;
            }
        } else {
            if (vadMode == 0) {
                this.frameSize = BUFFER_SIZE_LONG;
            } else {
                this.frameSize = BUFFER_SIZE_SHORT;
            }
        }
        this.frameBuffer = ByteBuffer.allocate(frameSize);
        this.vadOutBuffer = ByteBuffer.allocate(OUTPUT_FRAME_SIZE);
        ((Buffer) this.frameBuffer).clear();
        this.audioQueue = new LinkedBlockingQueue<>();
        vadResult = new VadAudio();
        detector = new VadDetector();
    }

    @Override
    public void check(byte[] bytes) {
        if (bytes == null) {
            return;
        }

        // Chunks that arrive before start() or after the worker stops are dropped; while running,
        // the queue has no size bound.
        if (running.get()) {
            audioQueue.offer(bytes);
        }
    }

    @Override
    public void destroy() {
        if (running.get()) {
            // Clearing first drops any backlog, so the worker sees the marker next and skips
            // zero-padding a leftover partial frame.
            audioQueue.clear();
            audioQueue.offer(DESTROY_SIGNAL);
        }
        detector.clear();
    }

    @Override
    public void event(int event) {
        if (eventHandler == null)
            return;
        switch (event) {
            // Event 3 removes the pending message 0, so from then on speech frames start the end
            // timer.
            case 3:
                // cancel the pending front timeout message
                eventHandler.cancel(0);
                break;
            default:
                break;
        }
    }

    @Override
    public String getVersion() {
        return detector.getVersion();
    }

    @Override
    public int start(Bundle args, VadListener listener) {
        // compareAndSet lets only one worker run at a time; a start() during a run is ignored, and
        // 0 is returned either way.
        if (running.compareAndSet(false, true)) {
            audioQueue.clear();
            frontTimeMs = args.getInt("key_vad_front_time", DEFAULT_FRONT_TIME_MS);
            endTimeMs = args.getInt("key_vad_end_time", DEFAULT_END_TIME_MS);
            eventHandler = new VadEventHandler(listener);
            DefaultThreadCachePool.getInstance().execute(vadTask);
        }
        return 0;
    }

    @Override
    public void stop() {
        if (running.get()) {
            // Queued after any pending audio, so the worker processes the backlog before it exits.
            audioQueue.offer(STOP_SIGNAL);
        }
    }

    private Runnable vadTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.i(TAG, "VadCheckThread start");
            Thread.currentThread().setName("Vad_Thread");
            boolean initSuccess = detector.init(modeName, denoiseEnabled, vadMode, contextFlag);
            // On init failure the run ends at once with error 30401 and event 2 with state 0, and
            // running is reset so start() can be tried again.
            if (!initSuccess) {
                LogUtil.e(TAG, "vad mode init false, not start vad Thread | " + modeName);
                if (eventHandler != null) {
                    eventHandler.onError(30401, "vad mode init false, not start vad Thread | " + modeName);
                    eventHandler.onVadEvent(2, 0);
                }
                audioQueue.clear();
                running.set(false);
                return;
            }
            // The end timeout is shortened by the detector's reported delay, which is clamped so
            // the timeout never grows: 1000 ms with a 200 ms delay becomes 800 ms.
            int delay = detector.getVadInnerDelay();
            if (delay < 0) {
                delay = 0;
            }
            int oldEndTime = VadServiceImpl.this.endTimeMs;
            VadServiceImpl.this.endTimeMs -= delay;
            LogUtil.d(TAG, "fix vad endtime form " + oldEndTime + " to " + VadServiceImpl.this.endTimeMs);
            eventHandler.start(looper, frontTimeMs, endTimeMs);
            byte[] data = null;
            try {
                // take() blocks until a chunk arrives; the loop ends on a chunk equal to either
                // marker, or when take() throws, which is reported as error 30402.
                while ((data = audioQueue.take()) != null &&
                        !Arrays.equals(data, getStopSignal()) &&
                        !Arrays.equals(data, getDestroySignal())) {
                    processAudio(data);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "vad queue.take() | ", e);
                if (eventHandler != null) {
                    eventHandler.onError(30402, null);
                }
            }
            // Unless destroyed, a partial frame is completed with zero bytes so it still gets
            // checked: with 512-byte frames and 300 bytes buffered, 212 zeros are added.
            if (!Arrays.equals(data, getDestroySignal())) {
                int remainCount = frameBuffer.position();
                if (remainCount != 0) {
                    byte[] remainData = new byte[frameSize - remainCount];
                    processAudio(remainData);
                }
            }
            LogUtil.i(TAG, "VadCheckThread stop !!!");
            audioQueue.clear();
            ((Buffer) vadOutBuffer).clear();
            ((Buffer) frameBuffer).clear();
            // Read before eventHandler.stop(), which resets the state to 0.
            int state = eventHandler.getVadState();
            eventHandler.stop();
            running.set(false);
            detector.clear();
            if (denoiseEnabled && audioMode == 0) {
                eventHandler.onVadEvent(7, MicrophoneQuantity.getInstance().getQuantity());
            }
            if (fakeStereo == 1) {
                LogUtil.w(TAG, "fake 2 channel");
                MicrophoneQuantity.getInstance().onFakeStereo();
                eventHandler.onVadEvent(6, fakeStereo);
            }
            // Event 2 closes the run and carries the state read before stop().
            eventHandler.onVadEvent(2, state);
        }
    };

    static byte[] getStopSignal() {
        return STOP_SIGNAL;
    }

    static byte[] getDestroySignal() {
        return DESTROY_SIGNAL;
    }

    private int isSpeechWindow() {
        // Returns 1 only when the three latest flags are all speech, so one speech frame alone is
        // not enough.
        if (vadFlags[0] == FLAG_SPEECH &&
                vadFlags[1] == FLAG_SPEECH &&
                vadFlags[2] == FLAG_SPEECH) {
            return 1;
        }
        return 0;
    }

    /**
     * Prepends the bytes left in frameBuffer, checks every full frame and keeps the tail for the
     * next call: with 512-byte frames, 200 leftover bytes and 1000 new bytes make 1200, so two
     * frames are checked and 176 bytes stay buffered.
     */
    private void processAudio(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        int i = 0;
        int remain = bytes.length;
        byte[] tempData;
        int tempLeft = frameBuffer.position();
        tempData = new byte[tempLeft + remain];
        if (tempLeft != 0) {
            System.arraycopy(frameBuffer.array(), 0, tempData, 0, tempLeft);
            ((Buffer) frameBuffer).clear();
        }
        System.arraycopy(bytes, 0, tempData, tempLeft, bytes.length);
        remain += tempLeft;
        while (remain > 0) {
            if (remain >= frameSize) {
                frameBuffer.put(tempData, i, frameSize);
                remain -= frameSize;
                i += frameSize;
                // The whole backing array is exactly one frame here, because frameBuffer was
                // allocated at frameSize and has just been filled.
                byte[] vadSrcByte = frameBuffer.array();
                short[] audioData = ByteUtils.byteToShort(vadSrcByte);
                detector.check(audioData, vadResult);
                if (meetMode) {
                    int beginMs = vadResult.getBeginMs();
                    int endMs = vadResult.getEndMs();
                    if (beginMs >= 0 && eventHandler != null) {
                        eventHandler.onVadEvent(4, beginMs);
                    }
                    if (endMs >= 0 && eventHandler != null) {
                        eventHandler.onVadEvent(5, endMs);
                    }
                    if (eventHandler != null) {
                        eventHandler.onVadData(null, vadResult.getSilence());
                    }
                } else {
                    int checkResult = vadResult.getVadFlag();
                    // A flag of -1 skips output for this frame, but the fake-channel flag is still
                    // read below.
                    if (vadResult.getVadFlag() != -1) {
                        // When the detector supplies its own output data, that data replaces the
                        // raw frame for dispatch.
                        if (detector.isVadDataOutput()) {
                            vadSrcByte = ByteUtils.shortToByte(vadResult.getVadData());
                        }
                        dispatchVadResult(checkResult, vadSrcByte);
                    } else {
                        LogUtil.w(TAG, "vad flag -1");
                    }
                    if (vadResult.getFake2ChannelFlag() == 1) {
                        fakeStereo = 1;
                    }
                }
                // vadResult is reused across frames, so it is cleared before the next check.
                vadResult.clear();
                ((Buffer) frameBuffer).clear();
            } else {
                frameBuffer.put(tempData, i, remain);
                remain = 0;
            }
        }
        if (frameBuffer.position() != 0) {
            tempData = null;
        }
    }

    /**
     * 更新VAD标识窗口，并把数据按1280byte分帧回调
     */
    private void dispatchVadResult(int vadFlag, byte[] vadData) {
        // Only flags 0 and 1 enter the window; any other value is logged, and the data is still
        // forwarded with the window's current verdict.
        if (vadFlag == 0 || vadFlag == 1) {
            flagIndex++;
            if (flagIndex >= FLAG_WINDOW_SIZE) {
                flagIndex = 0;
            }
            vadFlags[flagIndex] = vadFlag;
        } else {
            LogUtil.w(TAG, "VADCheck VSFPA FLAG NOT 0 OR 1, VADCheck==" + vadFlag);
        }
        if (eventHandler != null) {
            byte[] tempVadData;
            int i = 0;
            int tempVadDataLen = vadData.length;
            // Uses the same carry-over scheme as processAudio, with 1280-byte chunks: three
            // 512-byte frames give 1536 bytes, so one chunk is sent and 256 bytes wait.
            int tempLeft = vadOutBuffer.position();
            tempVadData = new byte[tempVadDataLen + tempLeft];
            if (tempLeft != 0) {
                System.arraycopy(vadOutBuffer.array(), 0, tempVadData, 0, tempLeft);
                ((Buffer) vadOutBuffer).clear();
            }
            System.arraycopy(vadData, 0, tempVadData, tempLeft, vadData.length);
            tempVadDataLen += tempLeft;
            // 以1280byte的长度回调
            while (tempVadDataLen > 0) {
                if (tempVadDataLen >= OUTPUT_FRAME_SIZE) {
                    vadOutBuffer.put(tempVadData, i, OUTPUT_FRAME_SIZE);
                    tempVadDataLen -= OUTPUT_FRAME_SIZE;
                    i += OUTPUT_FRAME_SIZE;
                    byte[] finalVadData = vadOutBuffer.array();
                    // A copy is sent because the array behind vadOutBuffer is cleared and refilled
                    // for the next chunk.
                    byte[] newFinalVadData = new byte[finalVadData.length];
                    System.arraycopy(finalVadData, 0, newFinalVadData, 0, finalVadData.length);
                    eventHandler.onVadData(newFinalVadData, isSpeechWindow());
                    ((Buffer) vadOutBuffer).clear();
                } else {
                    vadOutBuffer.put(tempVadData, i, tempVadDataLen);
                    tempVadDataLen = 0;
                }
            }
        }
    }
}
