package com.vivo.agent.asr.audio;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.vivo.agent.util.LogUtils2;

/**
 * Records with AudioRecord on its own thread and hands each chunk (40 ms) to the listener, while
 * the recognizer reads no microphone itself (key_inner_recorder false). Status callbacks go
 * through the given handler.
 */
public class BaseExtAudioRecorder {

    private static final String TAG = "ExtAudioRecorder";
    public static final int STATUS_READY = 1;
    public static final int STATUS_RECORDING = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_STOPPED = 4;

    protected final Context context;
    protected final int sampleRate;
    protected final int channelConfig;
    protected final int audioFormat;
    protected final Handler handler;
    protected volatile ExtAudioRecorderListener listener;
    protected int audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
    private volatile boolean recording = false;
    private volatile boolean ready = false;
    private volatile Thread recordThread;

    public BaseExtAudioRecorder(Context context, int sampleRate, int channelConfig, int audioFormat,
                                ExtAudioRecorderListener listener, Handler handler) {
        this.context = context;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.listener = listener;
        this.handler = handler;
        ready = true;
        postStatus(STATUS_READY);
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    /** The recorder type passed with each chunk. */
    protected int getType() {
        return 0;
    }

    /** The AudioRecord to read; null when it can't be made. */
    protected AudioRecord createAudioRecord(int bufferSize) {
        return new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isStartRecord() {
        return recording;
    }

    public synchronized void startRecord() {
        if (recording) {
            return;
        }
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        int chunk = sampleRate * 2 * channelCount() / 25;
        final AudioRecord record;
        AudioRecord created = null;
        try {
            record = created = createAudioRecord(Math.max(minBuffer, chunk * 4));
            if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            record.startRecording();
        } catch (Exception | Error e) {
            LogUtils2.e(TAG, "start record failed " + e);
            if (created != null) {
                created.release();
            }
            postStart(-1);
            return;
        }
        recording = true;
        postStart(0);
        postStatus(STATUS_RECORDING);
        final byte[] buffer = new byte[chunk];
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                // A thread a stop and a quick restart have replaced ends at its next chunk.
                while (recording && recordThread == Thread.currentThread()) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        failed = true;
                        break;
                    }
                    // A chunk whose read outlasted stopRecord is not handed on: its status 1 would
                    // re-arm the window's 30 s recognize timer after the listen has ended.
                    if (read > 0 && recording) {
                        byte[] data = new byte[read];
                        System.arraycopy(buffer, 0, data, 0, read);
                        ExtAudioRecorderListener l = listener;
                        if (l != null) {
                            l.onReceiveAudio(data, read, getType(), read);
                            l.onAudioProcess(data, read);
                        }
                    }
                }
                try {
                    record.stop();
                } catch (Exception e) {
                    // already stopped
                }
                record.release();
                synchronized (BaseExtAudioRecorder.this) {
                    // A replaced thread leaves the flag and the status to the recording after it.
                    if (recordThread != Thread.currentThread()) {
                        return;
                    }
                    recording = false;
                }
                postStatus(failed ? STATUS_FAILED : STATUS_STOPPED);
            }
        }, "ext-recorder");
        recordThread.start();
    }

    public synchronized void stopRecord() {
        recording = false;
    }

    public void release() {
        stopRecord();
        ready = false;
    }

    public void unRigistRecorderListener() {
        listener = null;
    }

    protected int channelCount() {
        return channelConfig == android.media.AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    private void postStatus(final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                ExtAudioRecorderListener l = listener;
                if (l != null) {
                    l.onStatus(status);
                }
            }
        });
    }

    private void postStart(final int result) {
        post(new Runnable() {
            @Override
            public void run() {
                ExtAudioRecorderListener l = listener;
                if (l != null) {
                    l.onStart(result);
                }
            }
        });
    }

    private void post(Runnable r) {
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }
}
