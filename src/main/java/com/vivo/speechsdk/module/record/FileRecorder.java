/*
 * Plays an audio file back through the recorder interface. A pooled thread reads chunks of 1/25
 * second, one every 40 ms, and hands each listener a copy. PCM files are read from byte 0; any
 * other type skips a 44-byte WAV header. The state machine matches the microphone recorder's but
 * is guarded by the object's own monitor. The stream ends by stop, release, end of file or error,
 * and always ends with onRecordStop.
 */
package com.vivo.speechsdk.module.record;

import com.vivo.speechsdk.common.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.common.utils.IoUtil;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.record.IRecord;
import com.vivo.speechsdk.module.api.record.RecordListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class FileRecorder implements IRecord {

    private static final String TAG = "FileRecord";

    /**
     * Overwritten by the constructor. For example, 16000 Hz mono 16-bit gives 16000 × 1 × 16 / 8 /
     * 25 = 1280 bytes.
     */
    private int bufferSize = 1280;
    public static final int FILE_TYPE_WAV = 0x1;
    public static final int FILE_TYPE_PCM = 0x0;

    private int fileType = FILE_TYPE_PCM;

    private static final int STATE_IDLE = 100;
    private static final int STATE_INITIALIZED = 101;
    private static final int STATE_RECORDING = 102;
    private static final int STATE_STOPPING = 103;
    private static final int STATE_STOPPED = 104;
    private static final int STATE_RELEASED = 105;

    private static final int WAV_HEADER_SIZE = 44;

    private String filePath;
    private volatile int state = STATE_IDLE;
    private RecordListener listener;

    //录音间隔时间
    private static final int FRAME_INTERVAL_MS = 40;

    public FileRecorder(String filePath, int fileType, int sourceSampleRate, int channelCount,
            int sourceBitDepth) {
        this.fileType = fileType;
        this.filePath = filePath;
        //读取音频文件，每次 1/25 秒
        bufferSize = (sourceSampleRate * channelCount * sourceBitDepth / 8) / 25;
    }

    @Override
    public synchronized int init() {
        // No file check is made here, so init always returns 0. A missing file only shows up as an
        // error once reading starts.
        if (state == STATE_IDLE) {
            state = STATE_INITIALIZED;
        }
        return 0;
    }

    @Override
    public synchronized boolean isInit() {
        return state != STATE_IDLE && state != STATE_RELEASED;
    }


    @Override
    public synchronized void release() {
        // Before init this does nothing. After it, init is ignored and isInit reports false.
        if (state != STATE_IDLE) {
            state = STATE_RELEASED;
        }
    }

    @Override
    public synchronized int start(RecordListener listener) {
        this.listener = listener;
        if (state == STATE_INITIALIZED || state == STATE_STOPPED) {
            state = STATE_RECORDING;
            DefaultThreadCachePool.getInstance().execute(recordTask);
        }
        return 0;
    }

    @Override
    public synchronized void stop() {
        // From IDLE or INITIALIZED this goes straight to STOPPED, which start then accepts.
        if (state != STATE_RELEASED && state != STATE_STOPPED) {
            if (state == STATE_RECORDING) {
                state = STATE_STOPPING;
            } else {
                state = STATE_STOPPED;
            }
        }
    }

    private final Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "file record thread start");
            RandomAccessFile randomAccessFile = null;
            // onRecordStart is only sent if no stop came first. The file is still opened and
            // closed, and onRecordStop is still sent.
            synchronized (FileRecorder.this) {
                if (state == STATE_RECORDING) {
                    LogUtil.i(TAG, "file recorder start");
                    if (listener != null) {
                        listener.onRecordStart();
                    }
                }
            }
            try {
                // Mode "r" opens read-only and reports an absent file as an error. An empty file
                // ends the loop on the first read.
                randomAccessFile = new RandomAccessFile(new File(filePath), "r");
                if (fileType == FILE_TYPE_PCM) {
                    randomAccessFile.seek(0); //PCM文件从头读取，其它文件跳过44字节文件头
                } else {
                    randomAccessFile.seek(WAV_HEADER_SIZE);
                }

                // The read buffer is reused, so each frame is copied to an array of exactly read
                // bytes before it is handed out.
                byte[] buffer = new byte[bufferSize];
                int read = 0;
                while (state == STATE_RECORDING) {
                    read = randomAccessFile.read(buffer, 0, bufferSize);
                    // End of file ends playback without an error. The state then becomes STOPPED
                    // so that start() can replay.
                    if (read <= 0) {
                        break;
                    }
                    if (listener != null) {
                        byte[] data = new byte[read];
                        System.arraycopy(buffer, 0, data, 0, read);
                        listener.onRecord(data, read);
                    }
                    // Pauses one frame length, 1/25 s, so delivery roughly follows real time.
                    Thread.sleep(FRAME_INTERVAL_MS);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "error ", e);
                if (listener != null) {
                    // Any failure, such as a missing file or an interrupted sleep, gives 12104
                    // with a null message.
                    listener.onError(12104, null);
                }
            } finally {
                synchronized (FileRecorder.this) {
                    // End of file and errors leave the state RECORDING, so that state is also
                    // stopped here. RELEASED is kept.
                    if (state == STATE_STOPPING || state == STATE_RECORDING) {
                        state = STATE_STOPPED;
                    }
                }
                IoUtil.closeQuietly(randomAccessFile);
                if (listener != null) {
                    listener.onRecordStop();
                }
                LogUtil.d(TAG, "file record thread stoped !!!");
            }
        }
    };

    /**
     * Kept only in source; allowed on parameters and fields.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface RecordParam {

    }

}
