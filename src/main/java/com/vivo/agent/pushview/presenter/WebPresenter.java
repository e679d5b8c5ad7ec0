package com.vivo.agent.pushview.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.interact.InteractController;
import com.vivo.agent.interact.InteractStateListener;
import com.vivo.agent.speech.BaseRecognizeRequest;
import com.vivo.agent.speech.SpeechListener;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.PushViewActivity2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice input for the H5 page through the page's interaction session: the page asks for a
 * recognition ("recognizeResult") or an understanding ("nluResult") of what the user says, and its
 * callbackFunction gets the result as JSON.
 */
public class WebPresenter implements InteractStateListener {
    private static final String TAG = "WebPresenter";

    private Context context;
    private PushViewActivity2 host;
    private String title;
    private boolean resumed = true;
    private InteractController interaction;
    private BaseRecognizeRequest activeRequest;
    private String recognizeCallback;
    private String nluCallback;

    public WebPresenter(Context context, PushViewActivity2 host) {
        this.context = context;
        this.host = host;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
        onStopRecognize();
    }

    public void release() {
        onStopRecognize();
        recognizeCallback = null;
        nluCallback = null;
        interaction = null;
        host = null;
        context = null;
    }

    public void onRecognizeResult(String jsonData) {
        String callback = parseCallback(jsonData);
        if (callback == null) {
            return;
        }
        recognizeCallback = callback;
        nluCallback = null;
        startRequest(false);
    }

    public void onNluResult(String jsonData) {
        String callback = parseCallback(jsonData);
        if (callback == null) {
            return;
        }
        nluCallback = callback;
        recognizeCallback = null;
        startRequest(true);
    }

    public void onStopRecognize() {
        if (activeRequest != null && activeRequest.isActive()) {
            activeRequest.cancel();
        }
        activeRequest = null;
    }

    @Override
    public void onStateChanged(int state) {
        LogUtils2.debug(TAG, "interaction state " + state);
    }

    private String parseCallback(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            if (jsonObj.has("callbackFunction")) {
                return jsonObj.getString("callbackFunction");
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "parse callback error " + e);
        }
        return null;
    }

    private void startRequest(boolean nlu) {
        if (host == null || !resumed) {
            return;
        }
        interaction = host.addStateListener(this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_key_window", true);
        bundle.putBoolean("extra_key_h5", true);
        bundle.putBoolean("extra_key_nlu", nlu);
        bundle.putString("extra_key_appid", "agentforh5");
        bundle.putString("extra_key_h5_title", title == null ? "" : title);
        final BaseRecognizeRequest request = new BaseRecognizeRequest(speechListener, bundle);
        activeRequest = request;
        host.submitRequest(request, () -> {
            if (interaction != null && activeRequest == request) {
                interaction.startInteraction(request);
            }
        });
    }

    private void invokeCallback(String callback, String key, String value) {
        if (host == null || TextUtils.isEmpty(callback)) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            LogUtils2.error(TAG, "invokeCallback error " + e);
        }
        String script = "javascript:" + callback + "('"
                + result.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
        TaskExecutor.getInstance().scheduleOnMain(() -> {
            if (host != null) {
                host.evaluateJs(script);
            }
        });
    }

    private final SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onResults(Bundle results) {
            activeRequest = null;
            if (results == null) {
                return;
            }
            if (nluCallback != null) {
                invokeCallback(nluCallback, "nluResult", results.getString("result_key_nlu"));
            } else {
                invokeCallback(recognizeCallback, "recognizeResult", results.getString("result_key_asr"));
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }
    };
}
