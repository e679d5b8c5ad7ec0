/*
 * Tracks one text-to-speech session at a time, recording timestamps, audio totals and codes on a
 * TtsSessionInfo as numbered events arrive. init must run before event, which handles each event
 * inline on the handler's looper or posts it there. Event 0 starts a new record with the sample
 * rate from arg1, and audio events (3) add up frame length and timing. Event 10 logs latency and
 * real-time rate, tells the listener and reports to SessionTracker2 without clearing the record.
 * Every event except 12 and 13 also goes to the debug dumper when init created one.
 */
package com.vivo.speechsdk.module.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.session.EngineInfo;
import com.vivo.speechsdk.module.api.session.ISessionManager;
import com.vivo.speechsdk.module.api.session.SessionInfo;
import com.vivo.speechsdk.module.api.session.SessionListener;
import com.vivo.speechsdk.module.api.tts.AudioInfo;
import com.vivo.speechsdk.module.session.debug.TtsDebugDumper;
import com.vivo.speechsdk.module.session.model.TtsSessionInfo;
import com.vivo.speechsdk.module.session.tracker.SessionTracker2;
import com.vivo.speechsdk.worker.SpeechContext;
import com.vivo.speechsdk.b.filestore.FileStoreManager;

public class TtsSessionManager implements Handler.Callback, ISessionManager {

  private static final String TAG = "TTSSessionManager";
  /**
   * Two audio events at least this many ms apart count as a gap, and frameGapTime keeps the time
   * of the latest gap.
   */
  private static final int FRAME_GAP_MS = 1000;

  private Handler handler;
  private TtsDebugDumper engineAdapter;
  private TtsSessionInfo sessionRecord;
  private SessionListener listener;
  private EngineInfo engineInfo;

  public static TtsSessionManager getInstance() {
    return InstanceHolder.instance;
  }

  // ratio of elapsed time to audio duration, audio length given in bytes of 16-bit samples
  private double computeRealtimeRate(int totalFrameLength, long duration, int sampleRate) {
    if (totalFrameLength == 0 || duration == 0) {
      return 0;
    }
    double totalAudioDuration =
        totalFrameLength / (sampleRate * 2 * 1.0) * 1000.0;
    return duration / totalAudioDuration;
  }

  /**
   * The first-frame and final-frame delays are measured from start and read as 0 when those frames
   * never arrived. The rate uses the final-frame delay, so it is 0 unless some frame had status 2.
   */
  private void logLatency() {
    TtsSessionInfo sessionRecord = getSessionRecord();
    if (sessionRecord != null) {
      long firstResDelay =
          sessionRecord.firstFrameTime == 0L ? 0L : sessionRecord.firstFrameTime - sessionRecord.startTime;
      long duration = sessionRecord.endTime - sessionRecord.startTime;
      long finalFrameDelay = sessionRecord.finalFrameTime == 0L ? 0L : sessionRecord.finalFrameTime - sessionRecord.startTime;

      double rate =
          computeRealtimeRate(sessionRecord.totalFrameLength, finalFrameDelay, sessionRecord.sampleRate);
      LogUtil.i(TAG, String.format("首字响应时间 ：%s\n"
          + "SID ：%s\n"
          + "总时长 ：%s\n"
          + "音频长度 ：%s\n"
          + "实时率 ：%s\n", firstResDelay,
          sessionRecord.sid, duration,
          sessionRecord.totalFrameLength,
          String.format("%.2f", rate)));
    }
  }

  public TtsSessionInfo getSessionRecord() {
    return sessionRecord;
  }

  @Override
  public void event(int what, int arg1, int arg2, Object obj) {
    if (handler.getLooper() == Looper.myLooper()) {
      handleMessage(Message.obtain(handler, what, arg1, arg2, obj));
    } else {
      handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }
  }

  @Override
  public boolean handleMessage(Message msg) {

    // Here event 12 also stamps initStartTime. Events 12 and 13 return before the session record
    // and the dumper are touched.
    if (msg.what == 12) {
      engineInfo = (EngineInfo) msg.obj;
      engineInfo.initStartTime = System.currentTimeMillis();
      return false;
    }
    if (msg.what == 13) {
      engineInfo.errorCode = msg.arg1;
      engineInfo.initEndTime = System.currentTimeMillis();
      SessionTracker2.getInstance().reportEngineInit(13, engineInfo);
      return false;
    }

    // Replaces the record; because 0 is also a case in the switch below, startTime is stamped a
    // second time right after.
    if (msg.what == 0) {
      sessionRecord = new TtsSessionInfo();
      sessionRecord.sessionInfo = (SessionInfo) msg.obj;
      sessionRecord.uuid = FileStoreManager.timestampName("");
      sessionRecord.startTime = System.currentTimeMillis();
      sessionRecord.engineInfo = engineInfo;
      sessionRecord.sampleRate = msg.arg1;
    }
    if (sessionRecord != null) {

      switch (msg.what) {
        // The listener receives null rather than a summary Bundle, and the record is neither
        // cleared nor released here.
        case 10:
          sessionRecord.endTime = System.currentTimeMillis();
          logLatency();
          if (listener != null) {
            listener.onSessionFinished(null);
          }
          SessionTracker2.getInstance().reportTtsEvent(10, sessionRecord);
          break;
        case 2:
          sessionRecord.requestedTime = System.currentTimeMillis();
          break;
        case 11:
          sessionRecord.stopTime = System.currentTimeMillis();
          break;
        case 4:
          sessionRecord.readyTime = System.currentTimeMillis();
          break;
        // Adds the chunk's frame length, keeps it as lastAudioInfo, stamps the first-frame time
        // once, and compares against the previous chunk time to find gaps. Example: chunks at 100
        // and 1300 ms differ by 1200, so frameGapTime becomes 1300. Status 2 stamps
        // finalFrameTime, which the real-time rate uses.
        case 3:
          AudioInfo info = (AudioInfo) msg.obj;
          sessionRecord.lastAudioInfo = info;
          sessionRecord.totalFrameLength += info.mFrameLength;
          if (sessionRecord.firstFrameTime == 0L) {
            sessionRecord.firstFrameTime = System.currentTimeMillis();
          }
          if (sessionRecord.lastFrameTime == 0L) {
            sessionRecord.lastFrameTime = System.currentTimeMillis();
          } else {
            long now = System.currentTimeMillis();
            if (now - sessionRecord.lastFrameTime >= FRAME_GAP_MS) {
              sessionRecord.frameGapTime = now;
            }
            sessionRecord.lastFrameTime = now;
          }
          if (info.mStatus == 2) {
            sessionRecord.finalFrameTime = System.currentTimeMillis();
          }
          break;
        case 7:
          sessionRecord.sid = (String) msg.obj;
          SessionTracker2.getInstance().reportTtsEvent(7, sessionRecord);
          break;
        case 0:
          sessionRecord.startTime = System.currentTimeMillis();
          break;
        case 20:
          sessionRecord.interruptCode = msg.arg1;
          break;
        case 16:
          sessionRecord.errorType = msg.arg1;
          break;
        case 17:
          sessionRecord.finishTime = System.currentTimeMillis();
          sessionRecord.finishCode = msg.arg1;
          break;
      }

    }

    TtsDebugDumper engineAdapter0 = engineAdapter;
    if (engineAdapter0 != null) {
      engineAdapter0.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
    }
    return false;
  }

  /**
   * Disables SessionTracker2 when isReady is true and builds a dumper when isReady or isBbklogOn2
   * is true; the dumper's second argument is always true here.
   */
  @Override
  public void init(Bundle params, Looper looper) {
    SpeechContext speechContext = ModuleManager.getInstance().getSpeechContext();

    handler = new Handler(looper, this);
    SessionTracker2.getInstance().setDisabled(speechContext.isReady());

    if (speechContext.isReady() || speechContext.isBbklogOn2()) {
      engineAdapter = new TtsDebugDumper(speechContext.getTag(), true);
    }
  }

  /**
   * Only closes the dumper's stream; the record and the dumper reference remain.
   */
  @Override
  public void release() {
    LogUtil.d(TAG, "release");
    if (engineAdapter != null) {
      engineAdapter.closeStream();
    }
  }

  @Override
  public void setSessionListener(SessionListener listener) {
    this.listener = listener;
  }

  /**
   * The holder creates the instance during class initialization, which first happens on the first
   * getInstance call.
   */
  static class InstanceHolder {

    public static TtsSessionManager instance = new TtsSessionManager();
  }
}
