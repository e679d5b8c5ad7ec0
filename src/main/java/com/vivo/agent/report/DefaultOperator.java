/*
 * Turns recognizer, NLU and TTS callbacks into SpeechStatusEvent posts on the default EventBus and
 * routes results onward: text to PayloadSender and the session, vertical payloads and intents to a
 * lazily created IntentExecutor, and server responses to cards and spoken replies through
 * EventDispatcher. Most UI events are posted only while isFloatActive(false) holds, and executor
 * work only while isExecutorEnabled holds. Those checks and isRecordingEnabled are left to
 * subclasses, which derive them from flags. OnlineVoiceEngine runs these handlers and then
 * forwards each callback to its own listeners.
 */
package com.vivo.agent.report;

import android.media.AudioFormat;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.actor.sdk.Response;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.model.bean.QuickCommandBean;
import com.vivo.agent.event.CustomTextPayload;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.IntentExecutor;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.globalquery.GlobalQueryManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.Schedule;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.RecognizeParam;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.impl.TextPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

abstract class DefaultOperator implements VoiceEngine {

    private static final String TAG = "DefaultOperator";
    /**
     * Owner session; it receives each final recognized text and holds the collection that
     * recordText writes to.
     */
    protected SmartVoiceManager session;
    /**
     * Bit set read by the subclasses' feature checks; OnlineVoiceEngine defines the bits in use.
     */
    protected int flags;
    /**
     * Created on first use by getExecutor and released in destroy.
     */
    private IntentExecutor executor;

    public DefaultOperator(int flags, SmartVoiceManager session) {
        // flags is assigned before isExecutorEnabled runs, because a subclass override reads it
        // during construction.
        this.flags = flags;
        this.session = session;
        // Both singletons are fetched and the results dropped; only the getInstance side effect
        // matters here.
        PayloadSender.getInstance();
        EventDispatcher.getInstance();
        // With the executor flag set, the executor is obtained up front instead of on the first
        // payload.
        if (isExecutorEnabled()) {
            getExecutor();
        }
        LogUtils2.d(TAG, "DefaultConsumer " + flags);
    }

    @Override
    public void onNluInit(int code, String message) {
        LogUtils2.d(TAG, "onNluInit: code=" + code + ", result=" + message);
    }

    @Override
    public void onNluConnected() {
        LogUtils2.d(TAG, "onNluConnected: ");
    }

    @Override
    public void onNluStatus(int nluStatus) {
        LogUtils2.d(TAG, "onNluStatus: code=" + nluStatus);
        // The status code rides on event 14 as its value; nothing is posted while the float flag
        // is clear.
        if (isFloatActive(false)) {
            SpeechStatusEvent event = new SpeechStatusEvent(14);
            event.setValue(nluStatus);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onRecognizeInit(int code, String message) {
        LogUtils2.d(TAG, "onRecognizeInit: code=" + code + ", result=" + message);
        // Only a successful init (code 0) posts event 19; failures are only logged.
        if (isFloatActive(false) && code == 0) {
            EventBus.getDefault().post(new SpeechStatusEvent(19));
        }
    }

    @Override
    public void onTextPayload(TextPayload payload, boolean isLast, boolean needDispatch) {
        // Silent payloads still reach recording and the session below, but they post no UI events
        // and are never dispatched.
        if (isFloatActive(false) && !payload.isSilent()) {
            EventBus.getDefault().post(new SpeechStatusEvent(3));
            // Finality here is read from the payload itself; the isLast argument is not consulted
            // in this method.
            if (payload.isLast()) {
                EventBus.getDefault().post(new SpeechStatusEvent(27));
            }
            if (needDispatch) {
                boolean mustShow = false;
                // Only a CustomTextPayload can demand forced display; every other payload type
                // takes the plain dispatch path.
                if(payload instanceof CustomTextPayload) {
                    mustShow = ((CustomTextPayload)payload).isMustShow();
                }
                if(mustShow) {
                    PayloadSender.dispatchMustShow(payload, mustShow);
                } else {
                    PayloadSender.dispatch(payload);
                }
            }
        }
        if (isRecordingEnabled() && payload.isLast()) {
            recordText(payload.getText());
        }
        // The session gets every final text, whatever the flags or silence.
        if (payload.isLast()) {
            session.onInteractionText(payload.getText());
        }
    }

    @Override
    public void onVerticalsPayload(VerticalsPayload payload, boolean isLast, boolean needResponse) {
        if (isFloatActive(false)) {
            // Event 6 is posted for a null payload or when no response is expected; a non-null
            // payload that awaits a response posts nothing.
            if(payload == null) {
                EventBus.getDefault().post(new SpeechStatusEvent(6));
            } else {
                if(!needResponse) {
                    EventBus.getDefault().post(new SpeechStatusEvent(6));
                }
            }
        }
        // Null payloads are passed to the executor as well. Without the executor flag nothing
        // runs, and EventDispatcher is told "success" at once.
        if (isExecutorEnabled()) {
            IntentExecutor executor = getExecutor();
            if (executor != null) {
                executor.dispatchVerticalsPayload(payload, isLast);
            }
        } else {
            EventDispatcher.getInstance().onRespone("success");
        }
    }


    @Override
    public void onQuickCommand(QuickCommandBean bean) {
        // bean is dereferenced only when the executor flag is set, so a null bean is tolerated
        // only while that flag is clear.
        if (isFloatActive(false)) {
            EventBus.getDefault().post(new SpeechStatusEvent(6));
        }
        if (isExecutorEnabled()) {
            EventDispatcher.getInstance().sendCommandTask(bean.getStepBeanList(), bean.getId(), bean.getSkillId());
        }
    }

    @Override
    public void onRecognizeError(int type, int code, String message) {
        LogUtils2.d(TAG, "onRecognizeError: event=" + type + ", code=" + code + ", result=" + message);
        if (isFloatActive(false)) {
            // The recognizer's event type is reused directly as the status event id, with the
            // error code as its value.
            SpeechStatusEvent event = new SpeechStatusEvent(type);
            event.setValue(code);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onRecordStart(AudioFormat audioFormat) {
        LogUtils2.d(TAG, "onRecordStart: ");
        if (isFloatActive(false)) {
            EventBus.getDefault().post(new SpeechStatusEvent(24));
        }
    }

    @Override
    public void onRecordEnd(boolean hasSpeech, long duration) {
        LogUtils2.d(TAG, "onRecordEnd: hasAsr=" + hasSpeech + ", time=" + duration);
        if (isFloatActive(false)) {
            SpeechStatusEvent event = new SpeechStatusEvent(4);
            // Duration is narrowed to int, so 1500 stays 1500 but values past Integer.MAX_VALUE
            // wrap; needNotify simply mirrors hasSpeech.
            event.setValue((int) duration);
            if(hasSpeech) {
                event.setNeedNotify(true);
            } else {
                event.setNeedNotify(false);
            }
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onSpeechStart() {
        LogUtils2.d(TAG, "onSpeechStart: ");
    }

    @Override
    public void onSpeechEnd() {
        LogUtils2.d(TAG, "onSpeechEnd: ");
    }

    @Override
    public void onRecognizeCanceled(int reason) {
        LogUtils2.d(TAG, "onRecognizeCanceled: reason=" + reason);
        if (isFloatActive(false)) {
            EventBus.getDefault().post(new SpeechStatusEvent(12));
        }
    }

    @Override
    public void onRecognizeEnd() {
        LogUtils2.d(TAG, "onRecognizeEnd: ");
        if (isFloatActive(false)) {
            EventBus.getDefault().post(new SpeechStatusEvent(31));
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onAudioData(byte[] data, int length) {
        if (isFloatActive(false)) {
            EventBus.getDefault().post(new SpeechStatusEvent(1));
        }
    }

    @Override
    public void onRecognizeEvent(int eventId, Bundle params) {
        LogUtils2.d(TAG, "onRecognizeEvent: type=" + eventId);
    }

    @Override
    public void onSpeakBegin() {
        if (isFloatActive(false)) {
            SpeechStatusEvent event = new SpeechStatusEvent(15);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onSpeakPaused() {
        if (isFloatActive(false)) {
            SpeechStatusEvent event = new SpeechStatusEvent(16);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onSpeakResumed() {
        if (isFloatActive(false)) {
            SpeechStatusEvent event = new SpeechStatusEvent(17);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onCompleted(int code) {
        if (isFloatActive(false)) {
            // Codes 0 and 1 post event 18 and any other code posts event 20; both carry the code
            // as their value.
            if (code == 0 || code == 1) {
                SpeechStatusEvent event = new SpeechStatusEvent(18);
                event.setValue(code);
                EventBus.getDefault().post(event);
            } else {
                SpeechStatusEvent event = new SpeechStatusEvent(20);
                event.setValue(code);
                EventBus.getDefault().post(event);
            }
        }

        // Posted regardless of the float flag, whenever GlobalQueryManager is waiting to record.
        if (GlobalQueryManager.getInstance().isWaitRecording()) {
            SpeechStatusEvent event = new SpeechStatusEvent(28);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onResponse(Response response) {
        LogUtils2.i(TAG, "onResponse  " + response);
        // Read before the float check, because the failure/success report at the end runs even
        // with the float flag clear.
        String responseCode = response.getRes();
        if (isFloatActive(false)) {
            int actionType = response.getActionType();
            String message = response.getNlg();
            Map<String, String> result = response.getPayload();
            Map<String, Object> extraLocal = response.getExtras();
            BaseCardData data = null;
            // Action type 2 runs the payload as an intent and builds no card; the executor is
            // created here if needed, even when the executor flag is clear.
            if (actionType == 2) {
                IntentExecutor executor = getExecutor();
                executor.executeIntent(result, extraLocal);
            } else {
                int uxType = response.getUxType();
                // Only cases 1, 4, 5, 7 and the default fill data; 2 and 3 hand the whole response
                // to EventDispatcher, and 6 shows nothing. The default label sits before case 7,
                // but Java matches labels by value, so 7 still reaches the schedule branch.
                switch (uxType) {
                    case 1:
                        // Besides building the answer card, this case notifies the agent with 2
                        // and refreshes the NLU slots from the payload map.
                        EventDispatcher.getInstance().notifyAgent(2);
                        EventDispatcher.getInstance().refreshNluSlot(result);
                        AnswerCardData answerCardData = new AnswerCardData(message);
                        answerCardData.setRecommendList(null);
                        data = answerCardData;
                        break;
                    case 2:
                        EventDispatcher.getInstance().requestDialogCard(response);
                        break;
                    case 3:
                        EventDispatcher.getInstance().requestListCard(response);
                        break;
                    case 4:
                        data = new AnswerCardData(response.getNlg());
                        break;
                    case 5:
                        int type = 0;
                        try {
                            // Each field falls back on its default (type 0, isOn true, forceOpen
                            // false). A malformed number such as "x", or a null payload map,
                            // throws inside the try and keeps the default. parseBoolean yields
                            // true only for "true", ignoring case, so "yes" gives false.
                            type = Integer.parseInt(result.getOrDefault("type", "0"));
                        } catch (Exception e) {
                        }
                        boolean isOn = true;
                        try {
                            isOn = Boolean.parseBoolean(result.getOrDefault("isOn", "true"));
                        } catch (Exception e) {
                        }
                        data = new SettingsSwitchCardData(response.getNlg(), type, isOn);
                        boolean forcePlay = false;
                        try {
                            forcePlay = Boolean.parseBoolean(result.getOrDefault("forceOpen", "false"));
                        } catch (Exception e) {
                        }
                        ((SettingsSwitchCardData) data).setForceState(forcePlay);
                        break;
                    case 6:
                        break;
                    default:
                        data = new AnswerCardData(message);
                        break;
                    case 7:
                        // schedule_type must be present as an Integer or the unboxing cast throws;
                        // the two flags below default to false when absent.
                        int scheduleType = (int)extraLocal.get("schedule_type");
                        List scheduleList = (List)extraLocal.get("schedule_list");
                        boolean isDeleted = false;
                        if(extraLocal.get("schedule_is_deleted") != null) {
                            isDeleted = (boolean)(extraLocal.get("schedule_is_deleted"));
                        }
                        boolean isIamtFloatDisappear = false;
                        if(extraLocal.get("schedule_float_disappear") != null) {
                            isIamtFloatDisappear = (boolean)(extraLocal.get("schedule_float_disappear"));
                        }
                        data = new Schedule(scheduleType, message, scheduleList, isIamtFloatDisappear, isDeleted);
                        break;
                }
                if (data != null) {
                    // Recommendations are removed from every card unless the response asks to show
                    // them.
                    if (!response.isShowRecCmd()) {
                        data.setRecommendList(null);
                    }
                    EventDispatcher.getInstance().requestCardView(data);
                }
            }
            // A spoken reply goes out only for non-empty NLG text, locally or remotely depending
            // on isLocalNlg, even when no card was built.
            if(!TextUtils.isEmpty(message)) {
                if(response.isLocalNlg()) {
                    EventDispatcher.getInstance().requestLocalNlg(response.getNlg(), response.isBroadcastNlg(), true);
                } else {
                    EventDispatcher.getInstance().requestNlg(response.getNlg(), response.isBroadcastNlg());
                }
            }
            // The defaults are 0 ms and no waiting for TTS; a value present under either key with
            // another type fails the cast.
            if(extraLocal != null){
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(
                        (int) extraLocal.getOrDefault("float_dismiss_duration_ms", 0), (boolean)extraLocal.getOrDefault("float_dis_wait_tts", false));
            }
        }
        // "failure" reports its reason; any other code, null included, is passed through as is.
        if ("failure".equals(responseCode)) {
            EventDispatcher.getInstance().onResponseForFailure(response.getFailureReason());
        } else {
            EventDispatcher.getInstance().onRespone(responseCode);
        }
    }

    @Override
    public void processPayload(VerticalsPayload payload) {
        LogUtils2.i(TAG, "processPayload  " + payload);
        // Payloads are dropped when the executor flag is clear, and they are never marked last.
        if (isExecutorEnabled()) {
            getExecutor().dispatchVerticalsPayload(payload, false);
        }
    }

    @Override
    public void destroy() {
        // The float manager is told only while the float flag is set.
        if (isFloatActive(false)) {
            FloatWindowManager.getInstance().onOperatorDestroy();
        }
        // The executor is released only if it was ever created.
        if (executor != null) {
            executor.release();
        }
    }

    @Override
    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public RecognizeParam prepareParam(RecognizeParam recognizeParam) {
        return recognizeParam;
    }

    @Override
    public void recordText(String text) {
        // Each text is stored at most once, so recording "hi" twice leaves one entry.
        if(session.getService().contains(text)) {
            return;
        }
        session.getService().add(text);
    }

    /**
     * Lazily fetches the executor bound to this operator and caches it for destroy to release.
     */
    private IntentExecutor getExecutor() {
        if (executor == null) {
            executor = IntentExecutor.getInstance(this);
        }
        return executor;
    }

    @Override
    public void onBufferProgress(int progress) {
    }

    @Override
    public void onDataReport(String event, Map data, int type) {
    }

    @Override
    public void onStart() {
    }

}
