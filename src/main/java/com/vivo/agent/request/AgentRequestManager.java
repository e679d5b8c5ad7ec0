/*
 * Holds the one request currently being voiced and replays it when the speech service reports
 * certain status changes. Requests arrive through handleIntent as a parcelled AgentRequest, where
 * duplicates are filtered out and the rest are time-stamped and passed to handleRequest.
 * handleRequest records a speaking request as current, counts the play and routes it by type to
 * the normal or in-call path. On creation the singleton registers card-data and speech-status
 * listeners with AgentServiceManager. The status listener calls repeatRequestIfNeed, which
 * re-enters handleRequest until shouldRepeatSpeak says to stop.
 */
package com.vivo.agent.request;

import android.content.Intent;
import android.text.TextUtils;

import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.report.CardDataChangeListener;
import com.vivo.agent.speech.SpeechController;
import com.vivo.agent.util.LogUtils2;

public class AgentRequestManager {

    private static volatile AgentRequestManager instance;
    private AgentRequest currentRequest;
    /**
     * Latest card data, updated both by cardDataListener and by the in-call path; the status-18
     * branch reads it to decide whether to repeat.
     */
    private BaseCardData currentCardData;

    private CardDataChangeListener cardDataListener = new CardDataChangeListener.Stub() {
        @Override
        public void onDataChangeListener(BaseCardData nowdata) {
            currentCardData = nowdata;
            LogUtils2.debug("AgentRequestManager","onDataChangeListener nowdata: " +
                    String.valueOf(currentCardData));
        }
    };

    private OnSpeechStatusChangeListener statusListener = new OnSpeechStatusChangeListener.Stub() {

        @Override
        public void onStatusChangeListener(SpeechStatusEvent event) {
            int status = event.getStatus();
            LogUtils2.debug("AgentRequestManager","onStatusChangeListener status: " +
                    status);
            // Status 7 always tries a repeat; status 18 does so only when the latest card is an
            // AnswerCardData and EventDispatcher is not in ask mode.
            if (status == 7) {
                repeatRequestIfNeed();
            }else if(status == 18){
                LogUtils2.debug("AgentRequestManager","nowdata: " +
                        String.valueOf(currentCardData) + " isask: " +EventDispatcher.getInstance().isAsk());
                if(currentCardData != null && currentCardData instanceof AnswerCardData && !EventDispatcher.getInstance().isAsk()){
                    repeatRequestIfNeed();
                }
            }
        }
    };

    /**
     * Private so that getInstance is the only way to create the manager, which means the listeners
     * are registered just once.
     */
    private AgentRequestManager() {
        AgentServiceManager.getInstance().addCardDataListener(cardDataListener);
        AgentServiceManager.getInstance().addSpeechStatusListener(statusListener);
    }

    /**
     * Double-checked locking; because instance is volatile, other threads see a fully constructed
     * object.
     */
    public static AgentRequestManager getInstance() {
        if (instance == null) {
            synchronized (AgentRequestManager.class) {
                if (instance == null) {
                    instance = new AgentRequestManager();
                }
            }
        }
        return instance;
    }

    public void handleRequest(AgentRequest request) {
        LogUtils2.debug("AgentRequestManager", "handleRequest request:" + request);
        if (request == null)
            return;

        // A speaking request becomes current and its play is counted here, so each repeat through
        // repeatRequestIfNeed also raises the count. A silent request clears the current one,
        // which stops any further repeats.
        if (request.isSpeak()) {
            currentRequest = request;
            request.countSpeakTimes();
        }else{
            //此处不管是否为空，直接置null
            currentRequest = null;
        }

        // Types other than 0 and 1 still update currentRequest above but are otherwise ignored.
        switch (request.getRequestType()) {
            case AgentRequest.REQUEST_TYPE_NORMAL:
                handleNormalRequest(request);
                break;
            case AgentRequest.REQUEST_TYPE_INCALL:
                handleIncallRequest(request);
                break;
            default:

                break;

        }
    }

    private void handleNormalRequest(AgentRequest request) {
        if (request.isSpeak()) {
            EventDispatcher.getInstance().requestNlg(request.getNlgText(), true);
            // The float window is opened only when no full-screen session is kept alive, the chat
            // view is hidden, and float views 4 and 5 are not showing; the AskCardData card is
            // requested either way.
            if (!request.isBackground()) {
                // 非后台请求才显示卡片
                if (!FullScreenStateHolder.getInstance().getKeepAlive()
                        && !ChatViewStatusManager.getInstance().isShowFlag()
                        && !FloatViewManager.getInstance().isShowing(4, null)
                        && !FloatViewManager.getInstance().isShowing(5, null)) {
                    FloatWindowManager.getInstance().showFloat(-1, 2, true);
                }

                EventDispatcher.getInstance().requestCardView(new AskCardData(request.getNlgText()));
            }

        }else{
            // A silent request cancels current speech and hides the minimised float window without
            // delay.
            SpeechController.getInstance().cancel();
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        }
    }

    private void handleIncallRequest(AgentRequest request) {
        if (request.isSpeak()) {
            EventDispatcher.getInstance().requestAsk(request.getNlgText());
            // The card is set here directly instead of waiting for cardDataListener, so the
            // status-18 check sees this in-call prompt as the latest card.
            currentCardData = new AskCardData(request.getNlgText());
            LogUtils2.debug("AgentRequestManager", "handleIncallRequset nowdata: " +
                    currentCardData);

        }else{
            SpeechController.getInstance().cancel();
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        }
    }

    public void repeatRequestIfNeed() {
        LogUtils2.debug("AgentRequestManager", "repeatRequestIfNeed mCurrentRequest:" +
                currentRequest);
        // createTime is not refreshed on repeats, so the 60-second window counts from the original
        // intent. When no repeat is due, the request is dropped so later status events do nothing.
        if (currentRequest != null && currentRequest.shouldRepeatSpeak()) {
            handleRequest(currentRequest);
        } else {
            currentRequest = null;
        }
    }

    public void clearCurrentRequest() {
        currentRequest = null;
    }

    public void handleIntent(Intent intent) {
        // If the tts_request extra is missing, request is null and the intent is ignored.
        AgentRequest request = intent.getParcelableExtra("tts_request");
        LogUtils2.debug("AgentRequestManager", "handle request: " + request +
                " mCurrentRequest:" + currentRequest);
        if (request == null) {
            return;
        }
        // A request that matches the current one on package, type and speak flag is ignored, so
        // sending the same prompt again restarts neither the counting nor the timer.
        if (currentRequest != null && TextUtils.equals(currentRequest.getPackageName(),
                request.getPackageName())
                && currentRequest.getRequestType() == request.getRequestType()
                && currentRequest.isSpeak() == request.isSpeak()) {
            // 与当前请求相同，不再处理
        } else {
            // A stop request that arrives when nothing is current has nothing to stop and is
            // dropped.
            if(!request.isSpeak() && (currentRequest == null)) {
                return;
            }
            // This is the only place createTime is set, and it starts the window that
            // shouldRepeatSpeak checks.
            request.setCreateTime(System.currentTimeMillis());
            handleRequest(request);
        }
    }

}
