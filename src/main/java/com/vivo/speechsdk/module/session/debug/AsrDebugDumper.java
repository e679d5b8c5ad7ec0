/*
 * Dumps the audio of the current speech-recognition session to disk and appends one summary line
 * per finished session to a text log. onEvent is the single entry point. Audio-frame events lazily
 * open a raw or WAV file store for each data type and keep it on the session record held by
 * AsrSessionManager, so every later frame of that session appends to the same file. The
 * session-end event finishes those stores and then writes the asr log, and a separate event writes
 * the lasr log. Audio is written only when enabled is true, but both text logs are written
 * whatever enabled is.
 */
package com.vivo.speechsdk.module.session.debug;

import android.media.AudioFormat;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.speechsdk.b.filestore.BufferedFileStore;
import com.vivo.speechsdk.b.filestore.FileStore;
import com.vivo.speechsdk.b.filestore.FileStoreManager;
import com.vivo.speechsdk.b.filestore.RawFileStore;
import com.vivo.speechsdk.b.filestore.WavFileStore;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.common.utils.PathUtil;
import com.vivo.speechsdk.common.utils.StringUtils;
import com.vivo.speechsdk.module.session.AsrSessionManager;
import com.vivo.speechsdk.module.session.model.AsrSessionInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AsrDebugDumper {

    private static final String TAG            = "ASRDebugMode";
    /**
     * The five fields are start time, end time, audio file name, sid and result text, joined by "
     * ==> " with a colon before the result text.
     */
    private static final String LOG_FORMAT     = "%s ==> %s ==> %s ==> %s: %s";
    /**
     * Root directory under which the asr, lasr and per-format subdirectories are built.
     */
    private              String saveDir;
    /**
     * Fixed at construction and gates only audio dumping, not the text logs.
     */
    private              boolean enabled;

    public AsrDebugDumper(String saveDir, boolean enabled) {
        this.saveDir = saveDir;
        this.enabled = enabled;
    }

    /***
     * 将lasr的每次会话结果写入文件
     */
    private void writeLasrLog() {
        // Reads the shared session record; a line is written only for a record flagged isLasr that
        // has non-empty result text, so other sessions and empty results leave the file untouched.
        AsrSessionInfo sessionRecord = AsrSessionManager.getInstance().getSessionRecord();
        if (sessionRecord == null || !sessionRecord.isLasr || TextUtils.isEmpty(sessionRecord.resultText)) {
            return;
        }
        String dir     = PathUtil.getPath(saveDir, "lasr");
        String logFile = "lasr.txt";
        // A new store is opened on each call and finished right after its single write, so no
        // handle is kept between sessions.
        FileStore recorder = new BufferedFileStore(dir + File.separator + logFile, true);
        // The extension follows the type of pcmStore: ".wav" only for a WavFileStore, otherwise
        // ".pcm", which includes the case where no audio was dumped and pcmStore is null.
        String line = String.format(
                LOG_FORMAT,
                formatTime(sessionRecord.startTime),
                formatTime(sessionRecord.endTime),
                sessionRecord.audioFileName + (sessionRecord.pcmStore instanceof WavFileStore ? ".wav" : ".pcm"),
                sessionRecord.sid,
                StringUtils.formatStr(sessionRecord.resultText)
        ) + "\n";
        recorder.writeText(line);
        recorder.finish(false);
    }

    /**
     * Event 3 carries an audio frame in args as a byte array, and ent gives its kind (1 recording,
     * 2 vad, 3 opus). Event 10 ends the session and event 6 triggers the lasr log. channels is
     * read only for the WAV header of recording data, and bundle only when a store is first
     * opened.
     */
    public void onEvent(int event, int ent, int channels, Object args, Bundle bundle) {
        // 事件3：音频数据帧
        if (enabled && event == 3) {
            // A null frame is ignored and opens no store.
            if (args == null) {
                return;
            }
            AsrSessionInfo sessionRecord = AsrSessionManager.getInstance().getSessionRecord();
            // Without a current session record there is nowhere to hold the stores, so the frame
            // is dropped.
            if (sessionRecord != null) {
                byte[] frame = (byte[]) args;
                // 数据类型1：录音数据，按pcm或wav保存
                if (ent == 1) {
                    // The store is created on the first recording frame of the session; later
                    // frames skip this block and append.
                    if (sessionRecord.pcmStore == null) {
                        if (bundle != null) {
                            // A non-empty name from the bundle replaces audioFileName only here,
                            // so opus and vad files take the new name only if they are opened
                            // after the first recording frame.
                            String fileName = bundle.getString("key_save_audio_filename");
                            if (!TextUtils.isEmpty(fileName)) {
                                sessionRecord.audioFileName = fileName;
                            }
                            LogUtil.i(TAG, "event bundle = " + bundle.toString());
                            String format = bundle.getString("key_save_audio_format", "");
                            if ("wav".equals(format)) {
                                String dir = PathUtil.getPath(saveDir, "asr", "wav");
                                // removeOldestFile is called on the target directory each time a
                                // new file is about to be opened there.
                                FileStoreManager.removeOldestFile(dir);
                                int sampleRate = bundle.getInt("key_sample_rate", 16000);
                                // 16位采样
                                int channelCount = (channels == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1);
                                WavFileStore.WavFormat wavFormat = new WavFileStore.WavFormat.Builder()
                                        .setBitsPerSample(16)
                                        .setChannels(channelCount)
                                        .setSampleRate(sampleRate)
                                        .build();
                                sessionRecord.pcmStore = new WavFileStore(dir + File.separator + sessionRecord.audioFileName + ".wav", false, wavFormat);
                            } else {
                                String dir = PathUtil.getPath(saveDir, "asr", "pcm");
                                FileStoreManager.removeOldestFile(dir);
                                sessionRecord.pcmStore = new RawFileStore(dir + File.separator + sessionRecord.audioFileName + ".pcm", false);
                            }
                        } else {
                            // With no bundle the recording is always kept as raw PCM.
                            String dir = PathUtil.getPath(saveDir, "asr", "pcm");
                            FileStoreManager.removeOldestFile(dir);
                            sessionRecord.pcmStore = new RawFileStore(dir + File.separator + sessionRecord.audioFileName + ".pcm", false);
                        }
                    }
                    sessionRecord.pcmStore.writeBytes(frame, 0, frame.length);
                }
                // 数据类型3：opus数据
                if (ent == 3) {
                    if (sessionRecord.opusStore == null) {
                        // Opus frames are always stored raw with an .opus extension, whatever the
                        // bundle says.
                        String dir = PathUtil.getPath(saveDir, "asr", "opus");
                        FileStoreManager.removeOldestFile(dir);
                        sessionRecord.opusStore = new RawFileStore(dir + File.separator + sessionRecord.audioFileName + ".opus", false);
                    }
                    sessionRecord.opusStore.writeBytes(frame, 0, frame.length);
                }
                // 数据类型2：vad数据
                if (ent == 2) {
                    if (sessionRecord.vadStore == null) {
                        if (bundle != null) {
                            String format = bundle.getString("key_save_audio_format", "");
                            if ("wav".equals(format)) {
                                String dir = PathUtil.getPath(saveDir, "asr", "vad");
                                FileStoreManager.removeOldestFile(dir);
                                int sampleRate = bundle.getInt("key_sample_rate", 16000);
                                // VAD output is written as mono WAV, unlike the recording path,
                                // which honours the stereo channel mask.
                                int channelCount = 1;
                                WavFileStore.WavFormat wavFormat = new WavFileStore.WavFormat.Builder()
                                        .setBitsPerSample(16)
                                        .setChannels(channelCount)
                                        .setSampleRate(sampleRate)
                                        .build();
                                sessionRecord.vadStore = new WavFileStore(dir + File.separator + sessionRecord.audioFileName + ".wav", false, wavFormat);
                            } else {
                                String dir = PathUtil.getPath(saveDir, "asr", "vad");
                                FileStoreManager.removeOldestFile(dir);
                                // Raw VAD data keeps the .pcm extension but goes to the vad
                                // directory.
                                sessionRecord.vadStore = new RawFileStore(dir + File.separator + sessionRecord.audioFileName + ".pcm", false);
                            }
                        } else {
                            String dir = PathUtil.getPath(saveDir, "asr", "vad");
                            FileStoreManager.removeOldestFile(dir);
                            sessionRecord.vadStore = new RawFileStore(dir + File.separator + sessionRecord.audioFileName + ".pcm", false);
                        }
                    }
                    sessionRecord.vadStore.writeBytes(frame, 0, frame.length);
                }
            }
        }
        // The audio stores are finished first so that the files are complete before the log line
        // naming them is written.
        if (enabled && event == 10) {
            closeStreams();
        }
        // 写asr日志到文件
        if (event == 10) {
            writeAsrLog();
        }
        if (event == 6) {
            writeLasrLog();
        }
    }

    /**
     * Lets the owner finish the current session's stores outside the event flow; each of the three
     * stores is finished only if it was opened, and the references stay on the session record.
     */
    public void closeStreams() {
        AsrSessionInfo sessionRecord = AsrSessionManager.getInstance().getSessionRecord();
        if (sessionRecord == null) {
            return;
        }
        if (sessionRecord.pcmStore != null) {
            sessionRecord.pcmStore.finish(true);
        }
        if (sessionRecord.opusStore != null) {
            sessionRecord.opusStore.finish(true);
        }
        if (sessionRecord.vadStore != null) {
            sessionRecord.vadStore.finish(true);
        }
    }

    /**
     * Runs for any session record, lasr or not and even with empty result text, appending one line
     * to asr.txt under the asr directory.
     */
    private void writeAsrLog() {
        AsrSessionInfo sessionRecord = AsrSessionManager.getInstance().getSessionRecord();
        if (sessionRecord == null) {
            return;
        }
        // 写入当前asr会话信息
        String dir     = PathUtil.getPath(saveDir, "asr");
        String logFile = "asr.txt";
        FileStore recorder = new BufferedFileStore(dir + File.separator + logFile, true);
        String line = String.format(
                LOG_FORMAT,
                formatTime(sessionRecord.startTime),
                formatTime(sessionRecord.endTime),
                sessionRecord.audioFileName + (sessionRecord.pcmStore instanceof WavFileStore ? ".wav" : ".pcm"),
                sessionRecord.sid,
                StringUtils.formatStr(sessionRecord.resultText)
        ) + "\n";
        recorder.writeText(line);
        recorder.finish(false);
    }

    /**
     * A new SimpleDateFormat per call avoids sharing that non-thread-safe class; the epoch
     * milliseconds are formatted in the default time zone, so 1500 ms ends in ".500".
     */
    private String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
    }

}
