package com.vivo.speechsdk.module.session.model;

import com.vivo.speechsdk.b.filestore.AbsFileStore;
import com.vivo.speechsdk.b.filestore.WavFileStore;
import com.vivo.speechsdk.module.api.session.EngineInfo;
import com.vivo.speechsdk.module.api.session.SessionInfo;
import com.vivo.speechsdk.module.api.tts.AudioInfo;

/**
 * Record of one TTS session kept by the session manager: times in ms (0 = not reached), codes and
 * the debug dump stores.
 */
public class TtsSessionInfo {
    public String uuid;
    public String sid;
    public String audioFileName;
    public SessionInfo sessionInfo;
    public EngineInfo engineInfo;
    public AudioInfo lastAudioInfo;
    public WavFileStore.WavFormat audioFormat;
    public int sampleRate;
    public int reuseConn;
    public int audioDataLength;
    public int totalFrameLength;
    public int errorCode;
    public int errorType;
    public int errorReason;
    public int finishCode;
    public int interruptCode;
    public long startTime;
    public long endTime;
    public long finishTime;
    public long readyTime;
    public long requestedTime;
    public long stopTime;
    public long userStopTime;
    public long firstByteTime;
    public long firstFrameTime;
    public long lastFrameTime;
    public long finalFrameTime;
    public long frameGapTime;
    public long synthesisEndTime;
    public long playStartTime;
    public long playEndTime;
    public long stuckTime;
    public AbsFileStore pcmStore;
    public AbsFileStore audioStore;
}
