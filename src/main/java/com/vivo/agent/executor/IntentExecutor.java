/*
 * Launches Android intents and routes incoming voice payloads. executeIntent starts the
 * IntentWrapper carried in params. dispatchVerticalsPayload hands vertical payloads to
 * PayloadSender. Two EventBus subscribers on the main thread do the rest: payload events become
 * background parser work, ask-card data or bonus-status updates, and Response events are forwarded
 * to the attached VoiceEngine. The single instance registers with EventBus in its constructor and
 * never unregisters. Each getInstance call replaces the listener and release clears it, so
 * Response events that arrive after release are dropped until the next getInstance.
 */
package com.vivo.agent.executor;

import android.text.TextUtils;

import com.vivo.actor.sdk.IntentWrapper;
import com.vivo.actor.sdk.Response;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;
import com.vivo.agent.event.CustomTextPayload;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.report.VoiceEngine;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.IntentLauncher;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.PointPayload;
import com.vivo.aisdk.net.payload.impl.TextPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Intent的分发,根据具体的的业务分发给具体的模块执行
 */
public class IntentExecutor {
    /**
     * Receives the Response events; only the listener from the most recent getInstance call gets
     * them, and it is null after release.
     */
    private VoiceEngine responseListener;

    /**
     * Holder idiom: the instance, and with it the EventBus registration, is created on the first
     * getInstance call, and the JVM's class initialization runs the constructor exactly once.
     */
    private static final class SingletonHolder {
        static final IntentExecutor instance = new IntentExecutor();
    }

    private IntentExecutor() {
        EventBus.getDefault().register(this);
    }

    private void attach(VoiceEngine responseListener) {
        this.responseListener = responseListener;
        LogUtils2.d("IntentExecutor", "IntentExecutor create " + this.responseListener);
    }

    /**
     * Every call overwrites the listener held by the shared instance, even when the argument is
     * null.
     */
    public static IntentExecutor getInstance(VoiceEngine responseListener) {
        SingletonHolder.instance.attach(responseListener);
        return SingletonHolder.instance;
    }

    /**
     * Only the listener is dropped; the instance stays registered with EventBus, so payload events
     * keep being handled.
     */
    public void release() {
        LogUtils2.d("IntentExecutor", "IntentExecutor release " + this.responseListener);
        this.responseListener = null;
    }



    /**
     * 发送垂直kv数据
     *
     * @param payload 数据体
     */
    public void dispatchVerticalsPayload(VerticalsPayload payload, boolean canSendCache) {
        // A null payload is not dispatched; the "success" response is sent through EventDispatcher
        // instead.
        if (payload != null) {
            PayloadSender.dispatchWithSticky(payload, canSendCache);
        } else {
            EventDispatcher.getInstance().onRespone("success");
        }
    }



    /**
     * 执行意图
     */
    public void executeIntent(Map<String, String> callAgentIntent, Map<String, Object> params) {
        // Defaults apply when params or callAgentIntent is null; only "extra_intent" decides
        // whether anything is launched.
        IntentWrapper intentWrapper = null;
        String intentType = "";
        String originIntentTarget = "";
        String originIntent = "";
        String transId = "";
        String key_intent_from = "";
        if (params != null) {
            intentWrapper = (IntentWrapper) params.get("extra_intent");
            intentType = (String) params.get("extra_intent_type");
            originIntentTarget = (String) params.get("extra_intent_target");
            transId = (String) params.get("extra_session_id");
        }
        if (callAgentIntent != null) {
            originIntent = callAgentIntent.get("intent");
            key_intent_from = callAgentIntent.get("app");
        }

        // With null params or no "extra_intent" entry this method does nothing; the other values
        // are only passed along to launchIntent.
        if (intentWrapper != null) {
            IntentLauncher.launchIntent(AgentApplication.getContext(), intentWrapper.buildIntent(), originIntent, transId,
                    key_intent_from, originIntentTarget, intentType);
        }
    }

    /**
     * Sticky, so a PayloadDispatcherEvent posted before this instance registered is still
     * delivered at registration, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PayloadDispatcherEvent device) {
        if (device == null) {
            return;
        }
        VivoPayload payload = device.getPayload();
        if (payload == null) {
            return;
        }
        int payLoadType = payload.getPayloadType();
        boolean checkValid = device.checkValid();
        LogUtils2.d("IntentExecutor", "onPayloadEvent type is " + payLoadType
                + checkValid + ", " + payload + "]]]]]]]]" + this.hashCode());
        // Only valid payloads of type 3 that are VerticalsPayload instances go to the parser, and
        // parsing runs on the io scheduler so the main thread is not held.
        if ((payLoadType == 3) && checkValid
                && payload instanceof VerticalsPayload) {
            // The returned manager is unused; the call just happens on the main thread before the
            // background task calls getInstance again.
            IntentParserManager.getInstance();
            Single.just(device).subscribeOn(Schedulers.io())
                    .subscribe(IntentExecutor::dispatchToParser, IntentExecutor::logParseError);
        }
        // Runs for every non-null payload, right after the parser work is scheduled and not after
        // it finishes.
        device.handle();
        boolean mustShow = device.isMustShow();
        if (payload instanceof TextPayload) {
            TextPayload textPayload = (TextPayload) payload;
            String text = textPayload.getText();
            boolean isLast = textPayload.isLast();
            if (!TextUtils.isEmpty(text)) {
                String operationInfo = null;
                AskCardData askCardData;
                if (TextUtils.isEmpty(operationInfo)) {
                    askCardData = new AskCardData(text);
                } else {
                    askCardData = new AskCardData(text, operationInfo);
                }
                askCardData.setMustShow(mustShow);
                askCardData.setLast(isLast);
                if (payload instanceof CustomTextPayload) {
                    CustomTextPayload customTextPayload = (CustomTextPayload) payload;
                    askCardData.setSecondLevelCardFlag(customTextPayload.getIsSecond());
                }
                LogUtils2.i("IntentExecutor", "onEvent data.getSecondLevelCardFlag() = "
                        + askCardData.getSecondLevelCardFlag() + ", isLast = " + isLast);
                // Every text chunk is sent to PayloadSender, but only the final one is stored in
                // the fullscreen card manager; for chunks "Hel" then "Hello" with isLast set, both
                // are notified and only "Hello" is added.
                if (isLast) {
                    FloatFullscreenCardManager.getInstance().addAskData(askCardData);
                }
                PayloadSender.getInstance().notifyDataChanged(askCardData);
            } else {
                // Empty text is ignored unless continuous dialogue or duplex mode is on.
                if (SpeechManager.getInstance().isContinuousDialogueEnabled()
                        || SpeechManager.getInstance().isDuplexEnabled()) {
                    FloatWindowManager.getInstance().onEmptyAskText();
                    FullScreenEventEngine.getInstance().dispatchEvent(7,
                            null);
                }
            }

        }

        // Checked separately from the TextPayload branch. For point "1" and msgId "42",
        // notifyBonusStatusChanged(42L, 1) is called. A non-numeric value throws, and the catch
        // below logs it and skips the notification.
        if (payload instanceof PointPayload) {
            LogUtils2.i("IntentExecutor-BonusFromServer", "AgentService receive PointPayload");
            PointPayload pointPayload = (PointPayload) payload;
            try {
                Map<String, Object> pointMap = pointPayload.getPoint();
                if (pointMap != null) {
                    Object pointStatus = pointMap.get("point");
                    Object msgId = pointMap.get("msgId");
                    if (pointStatus != null && msgId != null && !TextUtils.isEmpty(pointStatus.toString())
                            && !TextUtils.isEmpty(msgId.toString())) {
                        LogUtils2.i("IntentExecutor-BonusFromServer",
                                "point: " + pointMap.get("point") + ", msgId: " + pointMap.get("msgId"));
                        long intMsgId = Long.parseLong(msgId.toString());
                        int status = Integer.parseInt(pointStatus.toString());

                        PayloadSender.getInstance().notifyBonusStatusChanged(intMsgId, status);
                    }
                }
            } catch (Exception e) {
                LogUtils2.e("IntentExecutor-BonusFromServer",
                        "AgentService parser PointPayload failed: " + e.toString());
            }
        }
    }

    /**
     * Runs on the io thread from the Single above; anything it throws reaches logParseError
     * instead of the main thread.
     */
    private static void dispatchToParser(PayloadDispatcherEvent event) throws Exception {
        IntentParserManager.getInstance().onPayloadEvent(event);
    }

    private static void logParseError(Throwable throwable) throws Exception {
        LogUtils2.e("IntentExecutor", "AgentService receive VerticalsPayload err:", throwable);
    }

    /**
     * Not sticky: a Response posted while no listener is attached is lost.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Response resp) {
        // Copied to a local so a release between the null check and the call cannot turn it into a
        // null dereference.
        VoiceEngine listener = responseListener;
        if (listener != null) {
            listener.onResponse(resp);
        }
    }
}
