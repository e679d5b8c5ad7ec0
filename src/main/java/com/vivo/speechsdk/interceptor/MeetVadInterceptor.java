/*
 * Drives an IVadService from the interceptor chain and turns its callbacks back into messages.
 * onProcess maps each message type onto a service call: 1 starts the service with the shared
 * extras and vadListener, 4 checks audio, 2 and 7 send event 3, and 5 destroys the service. It
 * never passes a message further down the chain. vadListener relays errors as message 106, each
 * checked chunk with its flag as message 110, and begin and end events as message 105 carrying a
 * Bundle. Event 2 goes to the VAD session manager looked up in the constructor.
 */
package com.vivo.speechsdk.interceptor;

import android.os.Bundle;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.session.ISessionFactory;
import com.vivo.speechsdk.module.api.session.ISessionManager;
import com.vivo.speechsdk.module.api.vad.IVadService;
import com.vivo.speechsdk.module.api.vad.VadListener;

public class MeetVadInterceptor extends BaseInterceptor {

    private final static String LOG_TAG = "MeetVadInterceptor";
    /**
     * Evaluates to (1000 / 40) * 5 = 25 * 5 = 125 flags per log line.
     */
    private final static int LOG_INTERVAL = (1000 / 40) * 5;

    private IVadService vadService;
    private ISessionManager sessionManager;
    private StringBuilder flagBuffer;
    private int flagCount = 0;
    private boolean logEnabled = false;

    private VadListener vadListener = new VadListener() {
        @Override
        public void onError(int errorCode, String desc) {
            sendMessage(106, errorCode, 0, desc);
        }

        @Override
        public void onVadData(byte[] vadData, int flag) {
            if (logEnabled) {
                if (0 == flagCount) {
                    flagBuffer = new StringBuilder(256);
                }
                flagCount++;
                flagBuffer.append(flag);
                if (flagCount >= LOG_INTERVAL) {
                    flagCount = 0;
                    LogUtil.v(LOG_TAG, flagBuffer.toString());
                }
            }
            sendMessage(110, flag, 0, vadData);
        }

        @Override
        public void onVadEvent(int eventCode, int info) {
            // Events 4 and 5 are reported under codes 5012 and 5013, with the event's info value
            // stored under key_vad_begin or key_vad_end.
            if (eventCode == 4) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_vad_begin", info);
                sendMessage(105, 5012, 0, bundle);
            }

            if (eventCode == 5) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_vad_end", info);
                sendMessage(105, 5013, 0, bundle);
            }

            // Event 2 reaches the session manager only if the Session factory existed when this
            // interceptor was built; otherwise the event is dropped.
            if (eventCode == 2 && sessionManager != null) {
                sessionManager.event(2, 0, 0, null);
            }
        }
    };

    public MeetVadInterceptor(IVadService service) {
        vadService = service;
        ISessionFactory sessionFactory = (ISessionFactory) ModuleManager.getInstance().getFactory("Session");
        if (sessionFactory != null) {
            sessionManager = sessionFactory.getVADSessionManager();
        }
    }

    @Override
    public void onProcess(int type, byte[] data, int arg1, int arg2) {
        switch (type) {
            case 1:
                int errorCode = vadService.start(extras, vadListener);
                if (errorCode != 0) {
                    sendWithArg(106, errorCode);
                }
                break;
            case 2:
                // Type 2 stops the service and then, by falling into case 7, also sends event 3;
                // type 7 sends event 3 without stopping.
                vadService.stop();
                // fall through
            case 7:
                vadService.event(3);
                break;
            case 4:
                vadService.check(data);
                break;
            case 5:
                vadService.destroy();
                break;
        }
    }
}
