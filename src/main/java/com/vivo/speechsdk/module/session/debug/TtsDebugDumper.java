/*
 * Dumps synthesized TTS audio for the current session held by TtsSessionManager into one raw file
 * per session, kept on the session record as audioStore. onEvent opens the file on the first audio
 * event, appends each frame, and finishes it when a frame reports status 2 or when an end event
 * arrives. closeStream finishes it from outside the event flow. Nothing happens unless enabled is
 * true.
 */
package com.vivo.speechsdk.module.session.debug;

import com.vivo.speechsdk.b.filestore.FileStoreManager;
import com.vivo.speechsdk.b.filestore.RawFileStore;
import com.vivo.speechsdk.common.utils.PathUtil;
import com.vivo.speechsdk.module.api.tts.AudioInfo;
import com.vivo.speechsdk.module.session.TtsSessionManager;
import com.vivo.speechsdk.module.session.model.TtsSessionInfo;

import java.io.File;

public class TtsDebugDumper {

    private static final String TAG     = "TTSDebugMode";
    private              String saveDir;
    private              boolean enabled;

    public TtsDebugDumper(String saveDir, boolean enabled) {
        this.saveDir = saveDir;
        this.enabled = enabled;
    }

    /**
     * isPreDecode is not read; ent selects the format, with 4 meaning opus and any other value
     * pcm.
     */
    public void onEvent(int event, int ent, int isPreDecode, Object args) {
        if (!enabled) {
            return;
        }
        TtsSessionInfo sessionRecord = TtsSessionManager.getInstance().getSessionRecord();
        if (sessionRecord == null) {
            return;
        }
        // 事件3：合成音频数据
        if (event == 3) {
            AudioInfo audioInfo = (AudioInfo) args;
            // Audio events without an AudioInfo, or with an mTotalTextLength of 0, write nothing
            // and open no file.
            if (audioInfo == null || audioInfo.mTotalTextLength == 0) {
                return;
            }
            if (sessionRecord.audioStore == null) {
                // 音频格式 opus:4，其余按pcm保存
                String fileExt = ent == 4 ? "opus" : "pcm";
                // Pre-synthesized audio (mIsPreSynthesized == 1) goes to a pre_ prefixed
                // directory, for example tts/pre_opus instead of tts/opus.
                String dir = PathUtil.getPath(
                        saveDir
                        , "tts"
                        , audioInfo.mIsPreSynthesized == 1 ? "pre_" + fileExt : fileExt
                );
                FileStoreManager.removeOldestFile(dir);
                sessionRecord.audioStore =
                        new RawFileStore(
                                dir
                                        + File.separator
                                        + sessionRecord.audioFileName
                                        + (ent == 4 ? ".opus" : ".pcm")
                                , false
                        );
            }
            // Only the first mFrameLength bytes of mFrame are written.
            sessionRecord.audioStore.writeBytes(audioInfo.mFrame, 0, audioInfo.mFrameLength);
            if (audioInfo.mStatus == 2) {
                sessionRecord.audioStore.finish(false);
            }
        } else if (event == 10 ||
                event == 16 ||
                event == 11
        ) {
            // Events 10, 16 and 11 end the file; clearing the reference lets the next audio event
            // open a new one.
            if (sessionRecord.audioStore != null) {
                // 关闭合成音频文件
                sessionRecord.audioStore.finish(false);
                sessionRecord.audioStore = null;
            }
        }
    }

    public void closeStream() {
        TtsSessionInfo sessionRecord = TtsSessionManager.getInstance().getSessionRecord();
        if (sessionRecord == null) {
            return;
        }
        if (sessionRecord.audioStore != null) {
            sessionRecord.audioStore.finish(true);
            sessionRecord.audioStore = null;
        }
    }

}
