package com.vivo.agent.asr.audio.impl.recorder;

import android.content.Context;
import android.os.Handler;

/**
 * Process-wide holder for the audio hand-over of the earbud (TWS) recorder: created early at app
 * start with the application context and the handler the audio work runs on.
 */
public class TransferAudioDataServiceManager {

    private static volatile TransferAudioDataServiceManager sInstance;

    private final Context context;
    private final Handler handler;

    private TransferAudioDataServiceManager(Context context, Handler handler) {
        this.context = context == null ? null : context.getApplicationContext();
        this.handler = handler;
    }

    public static TransferAudioDataServiceManager getInstance(Context context, Handler handler) {
        if (sInstance == null) {
            synchronized (TransferAudioDataServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new TransferAudioDataServiceManager(context, handler);
                }
            }
        }
        return sInstance;
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }
}
