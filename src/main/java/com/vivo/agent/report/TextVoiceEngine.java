/*
 * Operator for text-based voice requests, built on DefaultOperator. It enables scene switching
 * when constructed and routes each user query in recordText through a fixed order of handlers on
 * the session's service. Vertical payloads from the recognizer go to listeners over EventBus or
 * through PayloadSender. Float-view updates are posted to the main thread through TaskExecutor.
 * Text payloads reach the superclass after an optional data sync and, on the last one, a finish
 * notice.
 */
package com.vivo.agent.report;

import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.recognizesdk.RecognizeService;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.RecognizeParam;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.TextPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理文本识别结果的操作器
 */
class TextVoiceEngine extends DefaultOperator {

    private static final String TAG = "AgentOperator";

    /**
     * While true, each text payload asks IconApi to fetch its data if needed.
     */
    private boolean needSyncData = true;

    public TextVoiceEngine(int requestId, SmartVoiceManager manager) {
        super(requestId, manager);
        SpeechManager.getInstance().setSceneSwitchEnabled(true);
    }

    @Override
    public void onTextPayload(TextPayload result, boolean bttsEndflag, boolean btaskListFlag) {
        if (needSyncData) {
            IconApi.getAllMyselfDataIfNeed(null, null);
        }
        // Only the final text payload schedules the float-view finish notice on the main thread;
        // the superclass still handles every payload.
        if (result.isLast()) {
            TaskExecutor.getInstance().scheduleOnMain(TextVoiceEngine::getExecutor);
        }
        super.onTextPayload(result, bttsEndflag, btaskListFlag);
    }

    /**
     * Called only from onTextPayload through the main-thread scheduler; notifies the float view
     * manager with code 2.
     */
    private static void getExecutor() {
        FloatViewManager.getInstance().notifyFinish(2, null);
    }

    @Override
    public void onVerticalsPayload(VerticalsPayload result, boolean bttsEndflag, boolean btaskListFlag) {
        // Vertical payloads bypass the superclass and go straight to dispatchPayload.
        dispatchPayload(result, bttsEndflag, btaskListFlag);
    }

    @Override
    public void destroy() {
        super.destroy();
        LogUtils2.d(TAG, "*****interrupt*****");
    }

    @Override
    public boolean isFloatActive(boolean hasListen) {
        // Without listening the float always counts as active; while listening, only when the
        // minimized float view is attached.
        return hasListen ? FloatWindowManager.getInstance().isMinFloatViewAttached() : true;
    }

    @Override
    public boolean isRecordingEnabled() {
        return true;
    }

    @Override
    public boolean isExecutorEnabled() {
        return true;
    }

    /**
     * While the service runs, the first matching step handles the query. Slots are reset to the
     * current NLU slots. query_source "35" goes to requestNlu, then smart dictation (unless
     * blocked), then a pending-query handler. A non-empty app_id slot sends the query with slots,
     * as does chat mode. Next comes a local handler, and otherwise plain requestNlu. When the
     * service is not running, only the float view is updated.
     */
    @Override
    public void recordText(String query) {
        LogUtils2.d(TAG, "sendMessage");
        notifyFloatViewContent(query);
        if (session.getService().isRunning()) {
            RecognizeParam recognizeParam = session.getService().getRecognizeParam();
            // Clearing before refilling keeps slot values from a previous query out of this one;
            // with no slot map nothing is copied and the later slot checks are skipped.
            if (recognizeParam.getSlot() != null) {
                recognizeParam.getSlot().clear();
            }
            Map<String, String> maps = AgentServiceManager.getInstance().getNluSlots();
            LogUtils2.d(TAG, "newNluSolt : " + maps);
            if (recognizeParam.getSlot() != null && maps != null) {
                recognizeParam.getSlot().putAll(maps);
            }
            if (maps != null && TextUtils.equals(maps.get("query_source"), "35")) {
                session.getService().requestNlu(query);
                return;
            }
            if (!FloatWindowManager.getInstance().isDictationBlocked()
                    && session.getService().isSmartDictationMode()) {
                // 自动听写
                handleDictation(query);
                return;
            } else if (session.getService().handlePendingQuery(query)) {
                return;
            }
            boolean isRecognizeFromOtherApp = recognizeParam.getSlot() != null &&
                    !TextUtils.isEmpty(recognizeParam.getSlot().get("app_id"));
            if (isRecognizeFromOtherApp) {
                session.getService().requestNluWithSlot(query);
                return;
            } else if (ChatViewStatusManager.getInstance().isChatModelEnabled()) {
                //闲聊模式
                if (recognizeParam.getSlot() != null) {
                    // Chat mode overwrites the query source just copied from the NLU slots, and
                    // the scene name is cleared after sending.
                    recognizeParam.getSlot().put("query_source", String.valueOf(43));
                }
                session.getService().requestNluWithSlot(query);
                AppSettings.getInstance().setSceneName(null);
                return;
            } else if (session.getService().handleLocalQuery(query)) {
                return;
            }
            session.getService().requestNlu(query);
        }
    }

    private void notifyFloatViewContent(String query) {
        HashMap map = new HashMap();
        map.put("content", query);
        //for float view
        TaskExecutor.getInstance().scheduleOnMain(() -> postFloatViewMap(map));
    }

    private static void postFloatViewMap(HashMap map) {
        FloatViewManager.getInstance().notifyContent(2, map);
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public void clearScene() {

    }

    /**
     * 自定义的自动听写
     */
    private void handleDictation(String query) {
        // An exact match against the exit-word array builds an exit scene that carries only a
        // prompt text; any other query builds an auto-dictation scene with the query as content.
        // The payload is posted sticky, so a subscriber that registers later still receives the
        // latest one.
        LogUtils2.d(TAG, "smart dictation mode");
        VerticalsPayload payload;
        HashMap<String, Object> payloadParamMap = new HashMap<>();
        payloadParamMap.put("type", "1");
        HashMap<String, String> payloadParams = new HashMap<>();
        String[] exitDictations = AgentApplication.getContext().getResources().getStringArray(R.array.exit_dictation_words);
        boolean isExitDitcation = false;
        // The loop keeps scanning after a match; only exact, case-sensitive equality counts.
        for (String word : exitDictations) {
            if (TextUtils.equals(word, query)) {
                isExitDitcation = true;
            }
        }
        if (isExitDitcation) {
            payloadParamMap.put("text", AgentApplication.getContext().getString(R.string.dictation_mode_exited));
            payload = PayloadBuilder.buildScene("jovi_dictation.exit_dictation", "0", "1",
                    payloadParamMap, payloadParams);
        } else {
            payloadParamMap.put("text", AgentApplication.getContext().getString(R.string.dictatcion_writen));
            payloadParams.put("content", query);
            payload = PayloadBuilder.buildScene("jovi_dictation.dictation_mode_auto", "0",
                    "0", payloadParamMap, payloadParams);
        }
        EventBus.getDefault().postSticky(new PayloadDispatcherEvent(payload));
    }

    private void dispatchPayload(VivoPayload result, boolean bttsEndflag, boolean btaskListFlag) {
        // A null payload only posts status 6; a non-null payload that is not a VerticalsPayload is
        // ignored.
        if (result == null) {
            EventBus.getDefault().post(new SpeechStatusEvent(6));
            return;
        }
        String slotMatchOptions = null;
        boolean isRecognizeFromOtherApp = false;
        boolean isWaitFromOtherApp = false;
        if (result instanceof VerticalsPayload) {
            // Status 6 is posted for vertical payloads unless the task-list flag is set.
            if (!btaskListFlag) {
                EventBus.getDefault().post(new SpeechStatusEvent(6));
            }
            VerticalsPayload verticalsPayload = (VerticalsPayload) result;
            RecognizeParam recognizeParam = session.getService().getRecognizeParam();
            if (recognizeParam != null) {
                Map<String, String> slots = recognizeParam.getSlot();
                if (slots != null) {
                    isRecognizeFromOtherApp = !TextUtils.isEmpty(slots.get("app_id"));
                    isWaitFromOtherApp = !TextUtils.isEmpty(slots.get("app_wait"));
                    slotMatchOptions = slots.get("match_options");
                }
            }
            LogUtils2.d(TAG, "isRecognizeFromOtherApp " + isRecognizeFromOtherApp + ", isWaitFromOtherApp " + isWaitFromOtherApp);
            // When the request carried match_options, each scene item gets a new map copied from
            // its extra info with that option added, so the item's original map is left unchanged.
            if (!TextUtils.isEmpty(slotMatchOptions)) {
                List<SceneItem> sceneItems = verticalsPayload.getSceneList();
                if (sceneItems != null && !sceneItems.isEmpty()) {
                    for (SceneItem sceneItem : sceneItems) {
                        Map<String, String> map = new HashMap<>();
                        Map<String, String> params = sceneItem.getExtraInfo();
                        if (params != null) {
                            map = new HashMap<>(params.size() + 1);
                            map.putAll(params);
                        } else {
                            map = new HashMap<>(1);
                        }
                        map.put("match_options", slotMatchOptions);
                        sceneItem.setExtraInfo(map);
                    }
                }
            }
            // Requests from another app that are not waiting go out as an NLU result event;
            // everything else is dispatched sticky through PayloadSender, except smart-scene
            // payloads, which are only logged.
            if (isRecognizeFromOtherApp && !isWaitFromOtherApp) {
                EventBus.getDefault().post(new RecognizeService.NluResultEvent(result, true,
                        com.vivo.agent.speech.PayloadSender.class));
            } else {
                if (!com.vivo.agent.speech.PayloadSender.isSmartScenePayload(verticalsPayload)) {
                    com.vivo.agent.speech.PayloadSender.dispatchWithSticky(result, bttsEndflag);
                } else {
                    LogUtils2.d(TAG, "isThirdPayload, asrTask is " );
                }
            }
        }
    }
}
