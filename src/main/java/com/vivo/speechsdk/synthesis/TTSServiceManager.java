/*
 * Process-wide gate in front of one ITTSService, registered by Synthesizer.initTts, that runs one
 * request at a time and has room for one queued request. When idle, start runs a request
 * immediately through a ListenerProxy; when busy, it queues the request, and it refuses a third
 * with 40111. The proxy forwards every callback and, on event 10007, clears the current request
 * and starts the queued one.
 */
package com.vivo.speechsdk.synthesis;

import android.os.Bundle;

import com.vivo.speechsdk.module.api.tts.AudioInfo;
import com.vivo.speechsdk.module.api.tts.ITTSService;
import com.vivo.speechsdk.module.api.tts.TTSServiceListener;

public final class TTSServiceManager {

    private static final String TAG = "TTSServiceManager";

    private ITTSService service;
    private TaskHolder currentTask;
    private TaskHolder pendingTask;


    private TTSServiceManager() {

    }


    private static TTSServiceManager instance = null;

    /**
     * Stops the service and forgets both requests, so a later start runs at once; setService must
     * have been called first.
     */
    public void stop() {
        service.stop();
        currentTask = null;
        pendingTask = null;
    }

    public static TTSServiceManager getInstance() {
        synchronized (TTSServiceManager.class) {
            if (null == instance) {
                instance = new TTSServiceManager();

            }

            return instance;
        }
    }

    public void setService(int mode, ITTSService ttsService) {

        service = ttsService;
    }

    public int start(Bundle params, TTSServiceListener listener) {

        // Example: start A runs A; start B while A runs queues B and returns 0; start C then
        // returns 40111; A's event 10007 starts B.
        if (currentTask == null) {
            currentTask = new TaskHolder(params, listener);
            pendingTask = null;
            ListenerProxy listenerProxy = new ListenerProxy(currentTask);
            int code = service.start(params, listenerProxy);
            // When the service refuses a start, the slot is freed so the next start runs
            // immediately.
            if (code != 0) {
                currentTask = null;
            }
            return code;
        } else {
            if (null == pendingTask) {
                pendingTask = new TaskHolder(params, listener);
            } else {
                return 40111;
            }

        }

        return 0;
    }


    /**
     * Captures the listener and bundle at construction, so each proxy stays tied to the request it
     * was created for.
     */
    private final class ListenerProxy implements TTSServiceListener {
        private final TTSServiceListener listener;
        private final Bundle bundle;

        public ListenerProxy(TaskHolder holder) {
            this.listener = holder.getListener();
            this.bundle = holder.getBundle();
        }

        @Override
        public void onAudioInfo(AudioInfo info) {
            listener.onAudioInfo(info);
        }

        @Override
        public void onError(int errorCode, String msg) {
            listener.onError(errorCode, msg);
        }

        @Override
        public void onEvent(int what, Bundle extra) {

            // The original listener sees 10007 before the queued request is started.
            listener.onEvent(what, extra);

            switch (what) {
                // current task finished: start the pending one, if any
                case 10007:
                    currentTask = null;
                    if (null != pendingTask) {
                        TTSServiceManager.this.start(pendingTask.getBundle(), pendingTask.getListener());
                    }
                    break;
                default:

                    break;
            }

        }

    }

    private static final class TaskHolder {
        private String text;
        private final Bundle bundle;
        private final TTSServiceListener listener;

        public TaskHolder(Bundle params, TTSServiceListener listener) {
            this.bundle = params;
            this.listener = listener;
            this.text = bundle.getString("key_text");
        }

        public Bundle getBundle() {
            return bundle;
        }


        public TTSServiceListener getListener() {
            return listener;
        }
    }
}
