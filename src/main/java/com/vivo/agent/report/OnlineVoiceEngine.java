/*
 * Extends DefaultOperator with three optional listeners and conversation context. Each recognizer
 * and NLU callback first runs the inherited UI and executor handling and is then forwarded to
 * speechListener or resultListener; responses go to responseListener before the inherited
 * handling. The first scene of each vertical payload is kept, and prepareParam uses it to carry
 * the previous intent and app into the next request, along with a remembered app id. setFlags and
 * destroy drop the scene, and destroy also detaches every listener.
 */
package com.vivo.agent.report;

import android.media.AudioFormat;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.actor.sdk.Response;
import com.vivo.agent.base.model.bean.QuickCommandBean;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.speech.RecognizeParam;
import com.vivo.agent.speech.RecognizeParamBuilder;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.TextPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.List;
import java.util.Map;

class OnlineVoiceEngine extends DefaultOperator {
    /**
     * Sees each server response before DefaultOperator builds cards and speech from it.
     */
    protected TtsStatusListener responseListener;
    /**
     * Receives recognizer callbacks; when set, it also takes vertical payloads and quick commands
     * in place of resultListener.
     */
    protected AsrListener speechListener;
    /**
     * Receives NLU init, connection and status; payloads and commands reach it only while
     * speechListener is null.
     */
    protected NetSdkInitListener resultListener;
    /**
     * First scene of the latest non-null payload that had scenes; null until then and after
     * clearScene.
     */
    protected SceneItem currentScene;
    /**
     * Last app_id seen in a request, filled into later requests that lack one.
     */
    private String appId;

    public OnlineVoiceEngine(int flags, SmartVoiceManager session) {
        super(flags, session);
        // Each construction turns scene switching off on the shared SpeechManager.
        SpeechManager.getInstance().setSceneSwitchEnabled(false);
    }

    @Override
    public void onNluInit(int code, String startResult) {
        super.onNluInit(code, startResult);
        if (resultListener != null) {
            resultListener.onNluInit(code, startResult);
        }
    }

    @Override
    public void onNluConnected() {
        super.onNluConnected();
        if (resultListener != null) {
            resultListener.onNluConnected();
        }
    }

    @Override
    public void onNluStatus(int nluStatus) {
        super.onNluStatus(nluStatus);
        if (resultListener != null) {
            resultListener.onNluStatus(nluStatus);
        }
    }

    @Override
    public void onRecognizeInit(int code, String startResult) {
        super.onRecognizeInit(code, startResult);
        if (speechListener != null) {
            speechListener.onRecognizeInit(code, startResult);
        }
    }

    @Override
    public void onTextPayload(TextPayload payload, boolean isLast, boolean needDispatch) {
        super.onTextPayload(payload, isLast, needDispatch);
        if (speechListener != null) {
            speechListener.onTextPayload(payload, isLast, needDispatch);
        }
    }

    @Override
    public void onVerticalsPayload(VerticalsPayload payload, boolean isLast, boolean needResponse) {
        super.onVerticalsPayload(payload, isLast, needResponse);
        // Scene tracking and forwarding happen after the inherited handling, so the executor sees
        // the payload first.
        dispatchPayload(payload, isLast, needResponse);
    }

    @Override
    public void onQuickCommand(QuickCommandBean bean) {
        super.onQuickCommand(bean);
        dispatchCommand(bean);
    }

    @Override
    public void onRecognizeError(int type, int code, String message) {
        super.onRecognizeError(type, code, message);
        if (speechListener != null) {
            speechListener.onRecognizeError(type, code, message);
        }
    }

    @Override
    public void onRecordStart(AudioFormat audioFormat) {
        super.onRecordStart(audioFormat);
        if (speechListener != null) {
            speechListener.onRecordStart(audioFormat);
        }
    }

    @Override
    public void onRecordEnd(boolean hasSpeech, long duration) {
        super.onRecordEnd(hasSpeech, duration);
        if (speechListener != null) {
            speechListener.onRecordEnd(hasSpeech, duration);
        }
    }

    @Override
    public void onSpeechStart() {
        super.onSpeechStart();
        if (speechListener != null) {
            speechListener.onSpeechStart();
        }
    }

    @Override
    public void onSpeechEnd() {
        super.onSpeechEnd();
        if (speechListener != null) {
            speechListener.onSpeechEnd();
        }
    }

    @Override
    public void onRecognizeCanceled(int reason) {
        super.onRecognizeCanceled(reason);
        if (speechListener != null) {
            speechListener.onRecognizeCanceled(reason);
        }
    }

    @Override
    public void onRecognizeEnd() {
        super.onRecognizeEnd();
        if (speechListener != null) {
            speechListener.onRecognizeEnd();
        }
    }

    @Override
    public void onProgress(int progress) {
        super.onProgress(progress);
        if (speechListener != null) {
            speechListener.onProgress(progress);
        }
    }

    @Override
    public void onAudioData(byte[] data, int length) {
        super.onAudioData(data, length);
        if (speechListener != null) {
            speechListener.onAudioData(data, length);
        }
    }

    @Override
    public void onRecognizeEvent(int eventId, Bundle params) {
        super.onRecognizeEvent(eventId, params);
        if (speechListener != null) {
            speechListener.onRecognizeEvent(eventId, params);
        }
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public RecognizeParam prepareParam(RecognizeParam param) {
        Map<String, String> slot;
        RecognizeParam recognizeParam;
        // Without a parameter, a fresh one is built whose slot has asr "1" and type "0". A given
        // parameter's slot is changed in place, so it must be non-null and mutable.
        if (param == null) {
            slot = new ReportParams.ReportBuilder().setAsr("1").setType("0").build();
            recognizeParam = new RecognizeParamBuilder().setSlot(slot).build();
        } else {
            slot = param.getSlot();
            recognizeParam = param;
        }
        //将上一次的意图存在到本地语义中
        if (currentScene != null && currentScene.getSlot() != null) {
            // Keys the caller already set are never overwritten; the scene fills only a missing
            // intent and intent_app.
            if (!slot.containsKey("intent")) {
                if (currentScene.getAction() != null) {
                    String currentIntent = currentScene.getSlot().get("intent");
                    // Example: action "client.confirm" with scene intent "music.play" yields
                    // intent "music.play", while action "weather.query" yields "weather.query"; a
                    // confirm action with an empty scene intent falls back to the action itself.
                    if (("client.select_list".equals(currentScene.getAction())
                            || "client.confirm".equals(currentScene.getAction()))
                            && !TextUtils.isEmpty(currentIntent)) {
                        slot.put("intent", currentIntent);
                    } else if (currentScene.getAction() != null) {
                        slot.put("intent", currentScene.getAction());
                    }
                }
            }
            if (!slot.containsKey("intent_app")) {
                String app = currentScene.getSlot().get("app");
                if (!TextUtils.isEmpty(app)) {
                    slot.put("intent_app", app);
                }
            }
        }
        // The app id step runs on every call, with or without a scene, and changes the slot of the
        // returned parameter.
        applyAppId(recognizeParam);
        return recognizeParam;
    }

    /**
     * An empty incoming app_id is replaced by the remembered one; otherwise the incoming value,
     * even an empty one, becomes the memory. Example: a request with "A" stores "A", a later
     * request without app_id gets "A", and one with "B" switches the memory to "B".
     */
    protected RecognizeParam applyAppId(RecognizeParam param) {
        Map<String, String> slot = param.getSlot();
        String newAppId = slot.get("app_id");
        if(TextUtils.isEmpty(newAppId) && !TextUtils.isEmpty(appId)) {
            slot.put("app_id", appId);
        } else {
            appId = newAppId;
        }
        return param;
    }

    @Override
    public void setFlags(int flags) {
        // The scene is cleared on every flag change, so prepareParam carries no intent from the
        // previous mode into the next request.
        super.setFlags(flags);
        clearScene();
    }

    @Override
    public void clearScene() {
        currentScene = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        LogUtils2.d("ExternalOperator", "*****destroy*****");
        clearScene();
        // Listeners get a final cancel notice (reason 3) and status 10000 before their references
        // are cleared; afterwards callbacks run only the inherited handling.
        if (speechListener != null) {
            speechListener.onRecognizeCanceled(3);
        }
        if (resultListener != null) {
            resultListener.onNluStatus(10000);
        }
        setFloatListener(null);
        speechListener = null;
        resultListener = null;
        responseListener = null;
        appId = null;
    }

    // flag bit 8: float window updates
    @Override
    public boolean isFloatActive(boolean showDirectly) {
        // Example: flags 9 (8 | 1) enables float updates and the executor but not recording; with
        // showDirectly the window must also be showing.
        if (showDirectly) {
            return (flags & 8) != 0
                && FloatWindowManager.getInstance().isFloatShowing();
        }
        return (flags & 8) != 0;
    }

    // flag bit 2: record recognized text
    @Override
    public boolean isRecordingEnabled() {
        return (flags & 2) != 0;
    }

    // flag bit 1: execute payloads through the intent executor
    @Override
    public boolean isExecutorEnabled() {
        return (flags & 1) != 0;
    }

    @Override
    public void onResponse(Response response) {
        if(responseListener != null) {
            responseListener.onResponse(response);
        }
        super.onResponse(response);
    }

    public void setSpeechListener(AsrListener listener) {
        speechListener = listener;
    }

    public void setResultListener(NetSdkInitListener listener) {
        resultListener = listener;
    }

    public void setResponseListener(TtsStatusListener listener) {
        responseListener = listener;
    }

    /**
     * These three delegate to the FloatWindowManager singleton, so they act on the one window
     * shared by all callers.
     */
    public void setFloatListener(InteractionCallback listener) {
        FloatWindowManager.getInstance().setInteractionCallback(listener);
    }

    public void showFloatText(String str, int windowType) {
        FloatWindowManager.getInstance().showFloatText(str, windowType);
    }

    public void setFloatState(int floatState) {
        FloatWindowManager.getInstance().setFloatState(floatState);
    }

    private void dispatchPayload(VerticalsPayload payload,  boolean isLast, boolean needResponse) {
        // A null payload or an empty scene list keeps the previous scene; getSceneList must not
        // return null.
        if(payload != null) {
            List<SceneItem> sceneItems = payload.getSceneList();
            if (!sceneItems.isEmpty()) {
                currentScene = sceneItems.get(0);
            }
        }
        // speechListener takes precedence, and resultListener gets the payload only when no speech
        // listener is set, so at most one of them sees it.
        if (speechListener != null) {
            speechListener.onVerticalsPayload(payload, isLast, needResponse);
        } else if (resultListener != null) {
            resultListener.onVerticalsPayload(payload, isLast, needResponse);
        }
    }

    private void dispatchCommand(QuickCommandBean quickCommandBean) {
        // Uses the same precedence as dispatchPayload.
        if (speechListener != null) {
            speechListener.onQuickCommand(quickCommandBean);
        } else if (resultListener != null) {
            resultListener.onQuickCommand(quickCommandBean);
        }
    }

}
