/*
 * Forwards voice-activity-detection events to a debug dumper on a single looper and keeps no
 * per-session record. init creates the handler, and it creates the dumper when the speech
 * context's isReady or isBbklogOn2 is true. event then handles each event inline on that looper or
 * posts it there, and each handled event goes to the dumper together with the params given to
 * init.
 */
package com.vivo.speechsdk.module.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.session.ISessionManager;
import com.vivo.speechsdk.module.api.session.SessionListener;
import com.vivo.speechsdk.module.session.debug.VadDebugDumper;
import com.vivo.speechsdk.worker.SpeechContext;

public class VadSessionManager implements Handler.Callback, ISessionManager {

  private static final String TAG = "VADSessionManager";
  private static VadSessionManager instance;

  private Handler handler;
  private VadDebugDumper engineAdapter;
  private SessionListener listener;
  private Bundle params;

  private VadSessionManager() {
  }

  private void notifyFinished() {
    SessionListener listener0 = listener;
    if (listener0 != null) {
      listener0.onSessionFinished(null);
    }
  }

  /**
   * Creates the instance on the first call; the second null check inside the lock stops two
   * threads that both saw null from each building one.
   */
  public static VadSessionManager getInstance() {
    if (instance == null) {

      synchronized (VadSessionManager.class) {
        if (instance == null) {
          instance = new VadSessionManager();
          return instance;
        }
      }
    }
    return instance;
  }

  /**
   * Requires init. Events posted from other threads reach the dumper in posting order on the
   * looper.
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
    VadDebugDumper dispatcher0 = engineAdapter;
    if (dispatcher0 != null) {
      dispatcher0.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj, params);
    }

    return false;
  }

  /**
   * Stores params for every later dumper call, and leaves the dumper null unless isReady or
   * isBbklogOn2 is true.
   */
  @Override
  public void init(Bundle params, Looper looper) {
    SpeechContext speechContext = ModuleManager.getInstance().getSpeechContext();

    handler = new Handler(looper, this);

    if (speechContext.isReady() || speechContext.isBbklogOn2()) {
      engineAdapter = new VadDebugDumper(speechContext.getTag(), speechContext.isReady());
    }

    this.params = params;
  }

  /**
   * Closes the dumper's recorder but keeps the dumper and params referenced.
   */
  @Override
  public void release() {
    LogUtil.d(TAG, "release");
    VadDebugDumper engineAdapter0 = engineAdapter;
    if (engineAdapter0 != null) {
      engineAdapter0.closeRecorder();
    }
  }

  @Override
  public void setSessionListener(SessionListener listener) {
    this.listener = listener;
  }
}
