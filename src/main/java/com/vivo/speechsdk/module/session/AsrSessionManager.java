/*
 * Tracks one speech-recognition session at a time by turning numbered events into timestamps and
 * fields on an AsrSessionInfo record. init must run first, because event needs the Handler it
 * creates. event then runs handleMessage directly when already on that handler's looper and posts
 * a message otherwise, so all record updates happen on one thread. Event 0 starts a fresh record,
 * later events fill it in, and event 10 closes it: it reports an end summary to the
 * SessionListener, logs latencies, reports to SessionTracker2 and closes the debug dumper's
 * streams. Every event other than 12 and 13 is also forwarded to the debug dumper when one was
 * created.
 */
package com.vivo.speechsdk.module.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.common.utils.StringUtils;
import com.vivo.speechsdk.module.api.IParser;
import com.vivo.speechsdk.module.api.asr.IASRFactory;
import com.vivo.speechsdk.module.api.session.EngineInfo;
import com.vivo.speechsdk.module.api.session.HotwordInfo;
import com.vivo.speechsdk.module.api.session.ISessionManager;
import com.vivo.speechsdk.module.api.session.SessionListener;
import com.vivo.speechsdk.module.session.debug.AsrDebugDumper;
import com.vivo.speechsdk.module.session.model.AsrSessionInfo;
import com.vivo.speechsdk.module.session.tracker.SessionTracker2;
import com.vivo.speechsdk.worker.SpeechContext;
import com.vivo.speechsdk.b.filestore.FileStoreManager;

public class AsrSessionManager implements Handler.Callback, ISessionManager {

  private static final String TAG = "ASRSessionManager";
  /**
   * Lazily created single instance returned by every getInstance call.
   */
  private static AsrSessionManager instance;

  private Handler handler;
  /**
   * Record for the current session, replaced by each event 0; while it is null, per-session events
   * only reach the dumper.
   */
  private AsrSessionInfo sessionRecord;
  /**
   * Created in init only when isReady or isBbklogOn2 is true; when null, forwarding is skipped.
   */
  private AsrDebugDumper dispatcher;
  /**
   * Looked up on the first result and then kept, so later sessions reuse it even if the engine
   * mode changes.
   */
  private IParser<String> parser;
  private SessionListener listener;
  /**
   * Set by event 12, attached to each new record by event 0, and completed by event 13.
   */
  private EngineInfo engineInfo;
  /**
   * Bundle stored by init; its key_engine_mode picks which engine factory supplies the parser.
   */
  private Bundle params;

  private AsrSessionManager() {
  }

  /**
   * Builds the Bundle passed to the listener at session end, holding the first-result delay
   * measured from speech begin, the end reason and the session id. Example: speechBeginTime 1000
   * and firstResultTime 1350 give 350; if no result arrived, firstResultTime is 0, the difference
   * is negative and it is clamped to 0.
   */
  private void reportSessionFinished() {
    Bundle sessionInfo = new Bundle();

    AsrSessionInfo record = sessionRecord;

    int firstResultDuration = 0;
    // speechBeginTime stays 0 unless event 19 or 20 arrived, and the delay then stays 0.
    if (record != null && record.speechBeginTime != 0L) {
      firstResultDuration = (int) (record.firstResultTime - record.speechBeginTime);
    }
    sessionInfo.putInt("key_fir_txt_dur", firstResultDuration >= 0 ? firstResultDuration : 0);

    sessionInfo.putString("key_end_reason", getEndReason());
    sessionInfo.putString("key_sid", record == null ? "" : record.sid);

    SessionListener listener0 = listener;
    if (listener0 != null) {
      listener0.onSessionFinished(sessionInfo);
    }
  }

  /**
   * Picks one reason in priority order: a user stop, cancel or destroy beats an error, which beats
   * cloud VAD, then local VAD, then a final result. Anything else, or no record, gives "other".
   */
  private String getEndReason() {
    AsrSessionInfo record = sessionRecord;
    String endReason = "other";
    if (record == null) {
      return endReason;
    }

    // Events 11, 22 and 23 set userStopTime and store their own number as endReasonCode, and the
    // switch maps that number back; an unmatched code gives an empty string.
    if (record.userStopTime != 0L) {
      // the end reason code is the event that stopped the session
      switch (record.endReasonCode) {
        case 22:
          endReason = "user_cancel";
          break;
        case 23:
          endReason = "user_destroy";
          break;
        case 11:
          endReason = "user_stop";
          break;
        default:
          endReason = "";
      }
    } else if (record.errorFlag != 0 && record.cloudVadTime == 0L) {
      int errorCode = record.errorCode;
      endReason = errorCode != 0 ? String.valueOf(errorCode) : "error";
    } else if (record.cloudVadFlag != 0) {
      endReason = "cloud_vad";
    } else if (record.localVadTime != 0L) {
      endReason = "local_vad";
    } else if (record.isLastResult) {
      endReason = "last_result";
    }

    return endReason;
  }

  /**
   * Creates the instance on the first call; the second null check inside the lock stops two
   * threads that both saw null from each building one.
   */
  public static AsrSessionManager getInstance() {
    if (instance == null) {

      synchronized (AsrSessionManager.class) {
        if (instance == null) {
          instance = new AsrSessionManager();
          return instance;
        }
      }
    }
    return instance;
  }

  /**
   * Only acts while no parser is cached. Modes 1, 3 and 5 use the ASROnline factory and mode 2
   * uses ASROffline; any other mode, or a missing factory, leaves parser null, and results are
   * then stored unparsed as nothing.
   */
  private void resolveParser() {
    int engineMode = params.getInt("key_engine_mode");
    if (engineMode == 1) {
      if (parser == null) {
        IASRFactory factory = (IASRFactory) ModuleManager.getInstance()
            .getFactory("ASROnline");
        if (factory != null) {
          parser = factory.getParser();
        }
      }
    }

    if (engineMode == 2) {
      if (parser == null) {
        IASRFactory factory = (IASRFactory) ModuleManager.getInstance()
            .getFactory("ASROffline");
        if (factory != null) {
          parser = factory.getParser();
        }
      }
    }

    if (engineMode == 3 || engineMode == 5) {
      if (parser == null) {
        IASRFactory factory = (IASRFactory) ModuleManager.getInstance()
            .getFactory("ASROnline");
        if (factory != null) {
          parser = factory.getParser();
        }
      }
    }
  }

  /**
   * Logs first-result latency from session start, stop-to-last-result latency and total duration.
   * The stop reference is the first nonzero of local VAD, user stop and voice end time; for
   * example, localVadTime 5000 and lastResultTime 5400 give 400. A zero or negative stop latency,
   * or a negative first latency, is logged as -1.
   */
  private void logLatency() {
    AsrSessionInfo record = sessionRecord;
    if (record != null) {
      long firstResultLatency = record.firstResultTime - record.startTime;
      long stopResultLatency = 0L;
      if (record.localVadTime != 0L) {
        stopResultLatency = record.lastResultTime - record.localVadTime;
      } else if (record.userStopTime != 0L) {
        stopResultLatency = record.lastResultTime - record.userStopTime;
      } else if (record.voiceEndTime != 0L) {
        stopResultLatency = record.lastResultTime - record.voiceEndTime;
      }
      stopResultLatency = stopResultLatency <= 0 ? -1 : stopResultLatency;
      long duration = record.endTime - record.startTime;
      LogUtil.i(TAG, StringUtils.concat("\n首字响应时间：", String.valueOf(firstResultLatency < 0 ? -1 : firstResultLatency),
          "\n尾字响应时间：", stopResultLatency, "\nSID ：",
          TextUtils.isEmpty(record.sid) ? "NULL" : record.sid,
          "\n总时长 ：", duration));
    }
  }

  public AsrSessionInfo getSessionRecord() {
    return sessionRecord;
  }

  /**
   * On another thread the event is only queued, so the record is not yet updated when this
   * returns.
   */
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

    // Events 12 and 13 describe engine initialization rather than a session, so they return before
    // the record and dumper are touched. Event 13 completes the EngineInfo stored by the last
    // event 12 and reports it.
    if (msg.what == 12) {
      engineInfo = (EngineInfo) msg.obj;
      return false;
    }
    if (msg.what == 13) {
      engineInfo.errorCode = msg.arg1;
      engineInfo.initEndTime = System.currentTimeMillis();
      SessionTracker2.getInstance().reportEngineInit(13, engineInfo);
      return false;
    }

    // Replaces any earlier record, copies the request params, marks streaming when
    // key_request_mode is 0, and stamps a uuid and start time.
    if (msg.what == 0) {
      sessionRecord = new AsrSessionInfo();
      Bundle params = (Bundle) msg.obj;
      sessionRecord.params.putAll(params);
      sessionRecord.streamingMode = params.getInt("key_request_mode") == 0;
      sessionRecord.uuid = FileStoreManager.timestampName("");
      sessionRecord.startTime = System.currentTimeMillis();
      sessionRecord.engineInfo = engineInfo;

    }

    AsrSessionInfo sessionRecord0 = sessionRecord;
    if (sessionRecord0 != null) {

      switch (msg.what) {
        case 1:
          sessionRecord0.recordStartTime = System.currentTimeMillis();
          break;
        case 2:
          sessionRecord0.recordEndTime = System.currentTimeMillis();
          break;
        // arg1 of 1 marks the final result. Each parse overwrites the stored result,
        // firstResultTime keeps the earliest arrival, and lastResultTime is stamped only on the
        // final result.
        case 6:
          String json = (String) msg.obj;
          sessionRecord0.isLastResult = msg.arg1 == 1;
          resolveParser();
          if (parser != null) {
            sessionRecord.result = parser.prase(json, msg.arg1 == 1);
          }

          if (sessionRecord.firstResultTime == 0L) {
            sessionRecord.firstResultTime = System.currentTimeMillis();
          }
          if (msg.arg1 == 1) {
            sessionRecord.lastResultTime = System.currentTimeMillis();
          }
          break;
        case 7:
          sessionRecord0.sid = (String) msg.obj;
          SessionTracker2.getInstance().reportAsrEvent(7, sessionRecord);
          break;
        // Events 22, 11 and 23 share userStopTime and record which of them occurred, which
        // getEndReason reads back.
        case 22:
          sessionRecord0.userStopTime = System.currentTimeMillis();
          sessionRecord.endReasonCode = 22;
          break;
        case 11:
          sessionRecord0.userStopTime = System.currentTimeMillis();
          sessionRecord.endReasonCode = 11;
          break;
        case 4:
          sessionRecord0.localVadTime = System.currentTimeMillis();
          break;
        // arg1 becomes cloudVadFlag, which getEndReason checks before local VAD.
        case 14:
          sessionRecord0.cloudVadTime = System.currentTimeMillis();
          sessionRecord.cloudVadFlag = msg.arg1;
          break;
        case 5:
          sessionRecord0.voiceEndTime = System.currentTimeMillis();
          break;
        case 15:
          sessionRecord0.stopRequestTime = System.currentTimeMillis();
          break;
        // endTime must be set before the summary and the latency log read it. release afterwards
        // closes the dumper streams but leaves this record in place.
        case 10:
          sessionRecord0.endTime = System.currentTimeMillis();
          reportSessionFinished();
          logLatency();
          SessionTracker2.getInstance().reportAsrEvent(10, sessionRecord);
          LogUtil.i(TAG, "release by event end");
          release();
          break;
        case 20:
          sessionRecord0.speechBeginTime = System.currentTimeMillis();
          break;
        // Marks speech begin like event 20, and also reads key_switch_opportunity, defaulting to 9
        // when the key is absent; a null Bundle keeps the earlier value.
        case 19:
          Bundle bundle = (Bundle) msg.obj;
          if (bundle != null) {
            sessionRecord0.switchOpportunity = bundle
                .getInt("key_switch_opportunity", 9);
          }
          sessionRecord0.speechBeginTime = System.currentTimeMillis();
          break;
        case 21:
          sessionRecord0.errorCode = msg.arg1;
          break;
        // Stores the finish time together with the finish code carried in arg1.
        case 17:
          sessionRecord0.finishTime = System.currentTimeMillis();
          sessionRecord.finishCode = msg.arg1;
          break;
        case 16:
          sessionRecord0.errorFlag = msg.arg1;
          break;
        case 18:
          sessionRecord0.hotwordInfo = (HotwordInfo) msg.obj;
          SessionTracker2.getInstance().reportAsrEvent(18, sessionRecord);
          break;
        case 23:
          sessionRecord0.userStopTime = System.currentTimeMillis();
          sessionRecord.endReasonCode = 23;
          break;
      }
    }

    // Passes the current record's params, or null when no session has started yet.
    AsrDebugDumper dispatcher0 = dispatcher;
    if (dispatcher0 != null) {
      dispatcher0.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj, sessionRecord == null ? null : sessionRecord.params);
    }
    return false;
  }

  /**
   * Must run before any event call. SessionTracker2 is disabled when isReady is true, and the
   * dumper is built when isReady or isBbklogOn2 is true.
   */
  @Override
  public void init(Bundle params, Looper looper) {
    SpeechContext speechContext = ModuleManager.getInstance().getSpeechContext();

    handler = new Handler(looper, this);
    SessionTracker2.getInstance().setDisabled(speechContext.isReady());

    if (speechContext.isReady() || speechContext.isBbklogOn2()) {
      dispatcher = new AsrDebugDumper(speechContext.getTag(), speechContext.isReady());
    }

    this.params = params;
  }

  /**
   * Only closes the dumper's streams; the record, parser, listener and dumper reference all
   * remain.
   */
  @Override
  public void release() {
    LogUtil.d(TAG, "release");
    AsrDebugDumper dispatcher0 = dispatcher;
    if (dispatcher0 != null) {
      dispatcher0.closeStreams();
    }
  }

  @Override
  public void setSessionListener(SessionListener listener) {
    this.listener = listener;
  }
}
