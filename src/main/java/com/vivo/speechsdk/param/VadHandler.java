/*
 * Runs voice activity detection through an interceptor chain and passes its messages to an
 * IVadListener. initVad must come first: it fetches the VAD service and the VAD session manager
 * that start relies on. start builds a new chain on the work looper, adding recording and caching
 * interceptors only when key_inner_record is set and then MeetVadInterceptor, and sends PREPARE
 * then START. check feeds outside audio as EVENT_DATA, stop sends STOP and destroy sends RELEASE.
 * Chain messages reach a handler on the work looper and become listener events, errors, volume
 * updates and VAD data.
 */
package com.vivo.speechsdk.param;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;
import com.vivo.speechsdk.asr.api.IVad;
import com.vivo.speechsdk.asr.api.IVadListener;
import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.b.interceptor.RealInterceptorChain;
import com.vivo.speechsdk.module.api.session.ISessionFactory;
import com.vivo.speechsdk.module.api.session.ISessionManager;
import com.vivo.speechsdk.module.api.session.SessionListener;
import com.vivo.speechsdk.module.api.vad.IVadService;
import com.vivo.speechsdk.interceptor.CacheInterceptor;
import com.vivo.speechsdk.interceptor.InterceptorEvent;
import com.vivo.speechsdk.interceptor.MeetVadInterceptor;
import com.vivo.speechsdk.interceptor.RecordInterceptor;
import com.vivo.speechsdk.listener.VadListenerHandler;

public class VadHandler implements IVad, SessionListener {

    private static final String TAG = "VadHandler";

    private VadListenerHandler resultListener = null;
    private ISessionManager sessionManager;
    private boolean volumeEnabled = false;
    private IVadService vadService;
    private RealInterceptorChain<byte[]> dispatcher;
    private Handler handler;


    public VadHandler() {
        // The callback looper is passed only when the SDK is initialised; otherwise null is
        // passed.
        resultListener = new VadListenerHandler(SpeechSdk.isInit() ? ModuleManager.getInstance().getSpeechContext().getCallbackLooper() : null);
    }


    @Override
    public void event(int event) {

    }

    @Override
    public void check(byte[] data) {
        // Audio given before start, or after a failed start, is dropped because no chain exists
        // yet.
        if (dispatcher != null) {
            dispatcher.proceed(InterceptorEvent.EVENT_DATA, data, 0, 0);
        }
    }

    @Override
    public void destroy() {
        if (dispatcher != null) {
            dispatcher.start(InterceptorEvent.EVENT_RELEASE);
        }
    }

    @Override
    public int start(Bundle params, IVadListener listener) {
        // Defaults to false, so without the key no recorder is added and audio must come through
        // check.
        boolean recordParam = params.getBoolean("key_inner_record", false);
        volumeEnabled = params.getBoolean("key_volume_enable", false);
        resultListener.setListener(listener);

        // sessionManager is used without a null check, so initVad must have found the session
        // factory first.
        sessionManager.setSessionListener(this);
        this.handler = new Handler(ModuleManager.getInstance().workLooper(), callback);
        // Each start makes a new handler and chain and replaces the references to the previous
        // ones.
        dispatcher = new RealInterceptorChain<>(handler, params);
        if (recordParam) { //使用内录
            dispatcher.addInterceptor(new RecordInterceptor());
            // vadMode true makes the cache interceptor report to the VAD session manager with
            // session type 1.
            dispatcher.addInterceptor(new CacheInterceptor(volumeEnabled, true));
        }
        dispatcher.addInterceptor(new MeetVadInterceptor(vadService));
        // PREPARE goes first so interceptors set up their services and threads before START.
        dispatcher.start(InterceptorEvent.EVENT_PREPARE);
        dispatcher.start(InterceptorEvent.EVENT_START);
        return 0;
    }

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 105:
                    resultListener.onEvent(msg.arg1, (Bundle) msg.obj);
                    break;
                // Message 108 from CacheInterceptor carries the volume in arg1 and a copy of the
                // audio in obj; it is passed on as event 5014 only when volume was enabled at
                // start, otherwise dropped.
                case 108:
                    if (volumeEnabled) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_volume", msg.arg1);
                        bundle.putByteArray("key_audio", (byte[]) msg.obj);
                        resultListener.onEvent(5014, bundle);
                    }
                    break;
                // arg1 holds the error code and obj the message string, wrapped in a SpeechError
                // for the listener.
                case 106: {
                    int errorCode = msg.arg1;
                    String errorMsg = (String) msg.obj;
                    SpeechError error = new SpeechError(errorCode, errorMsg);
                    resultListener.onError(error);
                    LogUtil.w(TAG, "stop reason | error : " + msg.arg1 + " msg : " + (String) msg.obj);
                    break;
                }
                case 110:
                    resultListener.onVadData((byte[]) msg.obj, msg.arg1);
                    break;
            }
            return false;
        }
    };

    @Override
    public void stop() {
        if (dispatcher != null) {
            dispatcher.start(InterceptorEvent.EVENT_STOP);
        }
    }

    /**
     * Returns false when no session factory exists, even if the VAD service loaded; when the
     * factory exists the session manager is set up anyway and the result depends only on the VAD
     * service being found.
     */
    public boolean initVad(Bundle bundle) {
        vadService = (IVadService) ModuleManager.getInstance().getService("Vad", bundle, ModuleManager.getInstance().workLooper());
        boolean success = vadService != null;
        ISessionFactory sessionFactory = (ISessionFactory) ModuleManager.getInstance().getFactory("Session");
        if (sessionFactory == null) {
            LogUtil.w(TAG, "session module not found ");
            return false;
        }
        sessionManager = sessionFactory.getVADSessionManager();
        sessionManager.init(bundle, ModuleManager.getInstance().workLooper());
        return success;
    }

    @Override
    public void onSessionFinished(Bundle bundle) {

    }
}
