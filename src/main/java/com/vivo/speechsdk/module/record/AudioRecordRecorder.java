/*
 * Captures microphone PCM with Android AudioRecord on a dedicated thread and passes each buffer to
 * a RecordListener. A state machine guarded by stateLock orders the calls. init creates the
 * AudioRecord and moves IDLE to INITIALIZED. start moves INITIALIZED or STOPPED to RECORDING and
 * spawns the capture thread. stop only asks for STOPPING. The thread then ends capture, sets
 * STOPPED, may release itself and reports onRecordStop. The first 25 frames are checked for
 * all-zero data, and a silent start is reported as a busy recorder unless Bluetooth SCO is on.
 */
package com.vivo.speechsdk.module.record;

import android.Manifest;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.common.utils.PermissionUtils;
import com.vivo.speechsdk.common.utils.StringUtils;
import com.vivo.speechsdk.module.api.record.IRecord;
import com.vivo.speechsdk.module.api.record.RecordListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class AudioRecordRecorder implements IRecord {

    private static final String TAG = "AudioRecord";

    private static final int STATE_IDLE = 1;
    private static final int STATE_INITIALIZED = 2;
    private static final int STATE_RECORDING = 3;
    private static final int STATE_STOPPING = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_RELEASED = 6;

    private static final int MAX_CHECK_FRAMES = 25; //判断前 25帧数据是否为空
    /**
     * Larger than MAX_CHECK_FRAMES, so once checkedFrames holds it the checking branch is skipped
     * and this value marks that real signal was seen.
     */
    private static final int SIGNAL_DETECTED = 999;

    private final int audioSource;
    private final int sampleRate;
    private final int channelConfig;
    private final int audioFormat;
    private final int sessionId;
    private int bufferSize;

    private Thread thread;

    private static final byte ZERO_BYTE = 0;

    /**
     * Volatile because the capture loop reads it without holding stateLock.
     */
    private volatile int state = STATE_IDLE;

    private AudioRecord audioRecord;
    private RecordListener listener;
    private boolean autoRelease = false;

    private boolean isBluetoothScoOn = false;

    /**
     * Counts checked frames from 0 to 25, or holds SIGNAL_DETECTED. Only the capture thread
     * touches it.
     */
    private int checkedFrames = 0;

    private final Object stateLock = new Object();

    public AudioRecordRecorder(int audioSource, int sampleRate, int channelConfig, int audioFormat,
            int sessionId) {
        // Defaults to no auto-release and SCO off.
        this(audioSource, sampleRate, channelConfig, audioFormat, sessionId, false, false);
    }

    public AudioRecordRecorder(int audioSource, int sampleRate, int channelConfig, int audioFormat,
            int sessionId, boolean autoRelease, boolean isBluetoothScoOn) {
        this.audioSource = audioSource;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.sessionId = sessionId;
        this.autoRelease = autoRelease;
        this.isBluetoothScoOn = isBluetoothScoOn;
    }

    @Override
    public int init() {
        synchronized (stateLock) {
            Context context = ModuleManager.getInstance().getSpeechContext().getContext();
            // The permission check comes first, so a missing RECORD_AUDIO permission returns 11002
            // in any state.
            if (PermissionUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                if (state == STATE_IDLE) {
                    int retCode = initRecord();
                    // On failure the state stays IDLE, so init can be retried. Once released, init
                    // always answers 12101.
                    if (retCode == 0) {
                        LogUtil.d(TAG, " AudioRecord init success");
                        state = STATE_INITIALIZED;
                    }
                    return retCode;
                } else {
                    LogUtil.w(TAG, "can't init status | " + state);
                    return 12101;
                }
            } else {
                LogUtil.w(TAG, "no permission record audio");
                return 11002;
            }
        }
    }

    @Override
    public boolean isInit() {
        synchronized (stateLock) {
            // INITIALIZED, RECORDING, STOPPING and STOPPED all count as initialized.
            return state != STATE_RELEASED && state != STATE_IDLE;
        }
    }

    @Override
    public void release() {
        synchronized (stateLock) {
            // The state is set before the native release so a running capture loop leaves on its
            // next state check.
            state = STATE_RELEASED;
            try {
                if (audioRecord != null) {
                    audioRecord.release();
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "release audioRecord", e);
            }
        }
    }

    @Override
    public int start(RecordListener listener) {
        synchronized (stateLock) {
            // The listener is replaced even when no new thread starts. A thread that is still
            // running then reports to the new listener. The result is always 0.
            this.listener = listener;
            if (state == STATE_INITIALIZED || state == STATE_STOPPED) {
                state = STATE_RECORDING;
                // A new thread per start, named "AudioRecord_T".
                thread = new Thread(recordTask, TAG + "_T");
                thread.start();
            }
            return 0;
        }
    }

    @Override
    public void stop() {
        // Asynchronous: capture ends in the thread, which then reports onRecordStop.
        requestStop();
    }

    private int initRecord() {
        // The minimum size also serves as the chunk size for every read.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        LogUtil.i(TAG, StringUtils.concat("sid: ", sessionId, " source: ", audioSource, " sampleRate:",
                sampleRate, " channelConfig: ", channelConfig, " audioFormat: ", audioFormat,
                " bufferSize: ", bufferSize, " BluetoothScoOn: ", isBluetoothScoOn));
        // Returns 12103 before any AudioRecord object exists.
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == AudioRecord.ERROR) {
            LogUtil.e(TAG, "AudioRecord buffer size bad value or error");
            return 12103;
        }
        // A nonzero session id builds the recorder through reflection. Reflection finds the
        // constructor that takes attributes, format, buffer size and session id, and it sets the
        // capture preset to the HOTWORD source value. Any reflective or construction failure
        // returns 12102.
        if (sessionId != 0) {
            try {
                Constructor<AudioRecord> constructor = AudioRecord.class
                        .getConstructor(AudioAttributes.class, AudioFormat.class, int.class,
                                int.class);
                Method method = AudioAttributes.Builder.class
                        .getMethod("setInternalCapturePreset", int.class);
                int HOTWORD = MediaRecorder.AudioSource.class.getField("HOTWORD").getInt(null);
                audioRecord = constructor.newInstance(
                        ((AudioAttributes.Builder) method.invoke(new AudioAttributes.Builder(), HOTWORD)).build(),
                        new AudioFormat.Builder()
                                .setChannelMask(channelConfig)
                                .setEncoding(audioFormat)
                                .setSampleRate(sampleRate).build(), bufferSize, sessionId);
            } catch (Exception e) {
                LogUtil.e(TAG, "SessionId AudioRecord create error", e);
                return 12102;
            }
        } else {
            try {
                audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat,
                        bufferSize);
            } catch (Exception e) {
                LogUtil.e(TAG, "AudioRecord create error", e);
                return 12102;
            }
        }

        // A constructed but uninitialized recorder is released and cleared here, and its code is
        // the same 12101 used for a wrong-state init.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            LogUtil.e(TAG, "AudioRecord init failed ");
            audioRecord.release();
            audioRecord = null;
            return 12101;
        }
        LogUtil.i(TAG, "initRecord success");
        return 0;
    }

    private Runnable recordTask = new Runnable() {

        @Override
        public void run() {
            LogUtil.d(TAG, "recorder thread start");
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            try {
                // The state is checked again under the lock because stop or release may run
                // between thread.start and here. If it changed, capture never starts, the loop is
                // skipped, and onRecordStop is still sent.
                synchronized (stateLock) {
                    if (state == STATE_RECORDING) {
                        LogUtil.i(TAG, "audio recorder start");
                        audioRecord.startRecording();
                        if (listener != null) {
                            listener.onRecordStart();
                        }
                    }
                }
                // Reset on every start, so each recording session repeats the silence check.
                checkedFrames = 0;
                while (state == STATE_RECORDING) {
                    // A fresh array per frame, because the listener receives the array itself
                    // rather than a copy.
                    byte[] buffer = new byte[bufferSize];
                    int readCount = audioRecord.read(buffer, 0, bufferSize);
                    // Negative results are AudioRecord error codes. The frame is dropped silently
                    // and the loop reads again.
                    if (readCount < 0 || readCount > bufferSize) {
                        continue;
                    }
                    if (listener != null) {
                        // Trace: silent frames 1 to 25 raise the count to 25 and are still
                        // delivered. A non-silent frame among them sets 999. At frame 26 a count
                        // of 999 keeps delivering. A count of 25 keeps delivering with a warning
                        // under SCO; otherwise it raises error 12105 and stops without delivering
                        // that frame.
                        if (checkedFrames < MAX_CHECK_FRAMES) {
                            checkedFrames += 1;
                            // The whole buffer is scanned. Bytes past readCount stay zero in the
                            // fresh array, so they do not hide a signal.
                            if (!isSilence(buffer)) {
                                checkedFrames = SIGNAL_DETECTED;
                            }
                            listener.onRecord(buffer, readCount);
                        } else {
                            if (checkedFrames == SIGNAL_DETECTED) {
                                listener.onRecord(buffer, readCount);
                            } else if (isBluetoothScoOn) {
                                listener.onRecord(buffer, readCount);
                                LogUtil.w(TAG, "warning !!! all byte is zero");
                            } else {
                                listener.onError(12105, "record is busy");
                                requestStop();
                                // The break is needed because requestStop has just set STOPPING;
                                // the loop must end without delivering this frame.
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "exception with recording", e);
                if (listener != null) {
                    listener.onError(12104,
                            "recording error | " + e.getMessage());
                }
                // Any exception, including one from startRecording, ends in STOPPING, so the
                // finally block can complete the stop.
                requestStop();
            } finally {
                try {
                    // audioRecord.stop is only called while it is actually recording.
                    if (audioRecord != null && audioRecord.getRecordingState() ==
                            AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord.stop();
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "stop audioRecord", e);
                }
                synchronized (stateLock) {
                    // A RELEASED state is left as it is. Only a requested stop becomes STOPPED,
                    // which start accepts again.
                    if (state == STATE_STOPPING) {
                        state = STATE_STOPPED;
                    }
                }
                // With autoRelease the recorder is single-use: it ends RELEASED, and init will not
                // accept it again.
                if (autoRelease) {
                    release();
                    LogUtil.d(TAG, "autoRelease");
                }
                // Sent after every thread run, including runs that ended in an error.
                if (listener != null) {
                    listener.onRecordStop();
                }
                LogUtil.d(TAG, " recorder thread end !!! ");
            }

        }
    };

    private void requestStop() {
        synchronized (stateLock) {
            if (state == STATE_RECORDING) {
                state = STATE_STOPPING;
            }
        }
    }

    /**
     * A null buffer counts as signal and an empty one as silence. Any nonzero byte makes it
     * non-silent.
     */
    public boolean isSilence(byte[] buffer) {
        if (buffer == null) {
            return false;
        }
        for (int i = buffer.length - 1; i >= 0; i--) {
            if (buffer[i] != ZERO_BYTE) {
                return false;
            }
        }
        return true;
    }
}
