/*
 * Dumps VAD audio frames to a file whose store lives in this object's recorder field, not on a
 * session record. Event 1 appends a byte-array frame, opening a new timestamp-named file on the
 * first frame after construction or after the last close. Event 2 finishes the file and clears
 * recorder, and closeRecorder does the same. Both events are ignored while enabled is false.
 */
package com.vivo.speechsdk.module.session.debug;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.speechsdk.b.filestore.AbsFileStore;
import com.vivo.speechsdk.b.filestore.FileStoreManager;
import com.vivo.speechsdk.b.filestore.RawFileStore;
import com.vivo.speechsdk.b.filestore.WavFileStore;
import com.vivo.speechsdk.common.utils.PathUtil;

import java.io.File;

public class VadDebugDumper {

    private static final String TAG = "VADDebugMode";
    private String saveDir;
    private AbsFileStore recorder;
    private boolean enabled;

    public VadDebugDumper(String saveDir, boolean enabled) {
        this.saveDir = saveDir;
        this.enabled = enabled;
    }

    public void onEvent(int event, int ent, int isPreDecode, Object args, Bundle bundle) {
        // 事件1：vad音频数据
        if (enabled && event == 1) {
            if (args == null) {
                return;
            }
            byte[] frame = (byte[]) args;
            if (recorder == null) {
                // The file name is a timestamp from FileStoreManager, so each new recorder gets
                // its own file.
                String timeStr = FileStoreManager.timestampName("");
                if (bundle != null) {
                    String format = bundle.getString("key_save_audio_format", "");
                    // WAV is chosen when the format is non-empty and occurs within ".wav", such as
                    // "wav" or ".wav"; anything else, or a missing bundle, falls back to raw PCM.
                    if (!TextUtils.isEmpty(format) && ".wav".contains(format)) {
                        String dir = PathUtil.getPath(saveDir, "vad", "wav");
                        FileStoreManager.removeOldestFile(dir);
                        int sampleRate = bundle.getInt("key_sample_rate", 16000);
                        int channelCount = 1;
                        // Always 16-bit mono, at the sample rate from the bundle or 16000.
                        WavFileStore.WavFormat wavFormat = new WavFileStore.WavFormat.Builder()
                                .setBitsPerSample(16)
                                .setChannels(channelCount)
                                .setSampleRate(sampleRate)
                                .build();
                        recorder = new WavFileStore(dir + File.separator + timeStr + ".wav", false, wavFormat);
                    } else {
                        String dir = PathUtil.getPath(saveDir, "vad", "pcm");
                        FileStoreManager.removeOldestFile(dir);
                        recorder = new RawFileStore(dir + File.separator + timeStr + ".pcm", false);
                    }
                } else {
                    String dir = PathUtil.getPath(saveDir, "vad", "pcm");
                    FileStoreManager.removeOldestFile(dir);
                    recorder = new RawFileStore(dir + File.separator + timeStr + ".pcm", false);
                }
            }
            recorder.writeBytes(frame, 0, frame.length);
        }
        if (enabled && event == 2) {
            closeRecorder();
        }
    }

    public void closeRecorder() {
        if (recorder != null) {
            recorder.finish(false);
            // Nulling recorder makes the next event-1 frame start a new file.
            recorder = null;
        }
    }

}
