/*
 * Drives a full-screen voice interaction screen from speech, card data, command and bonus events
 * sent by process-wide dispatchers. The constructor registers four listeners and joins
 * FullScreenEventEngine, and onDestroy must be called to undo both and drop queued messages.
 * Speech status and card data are moved onto the main thread through MessageHandler and
 * dispatchMessage. There, isRecording decides whether incoming cards are shown or only update the
 * ask card. Command status runs on the UI thread and sets shared FullScreenStateHolder flags,
 * which onExit later reads to choose between shrinking to a float window and ending the voice
 * session, while a self-rescheduling message keeps the screen awake.
 */
package com.vivo.agent.fullscreeninteraction.fullscreencontroller.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.agent.AgentFlags;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.f.OnCommandStatusChangeListener;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.business.chatmode.activity.ChatCatGameActivity;
import com.vivo.agent.business.chatmode.activity.ChatInteractionActivity;
import com.vivo.agent.business.chatmode.activity.ChatVPlayActivity;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;
import com.vivo.agent.commonbusiness.floatfullscreen.controller.impl.CommonControllerViewAdapter;
import com.vivo.agent.commonbusiness.floatfullscreen.controller.contract.CommonControllerPresenter;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.event.FullScreenVideoPlaybackEvent;
import com.vivo.agent.executor.news.CardMediaPlayerUtil;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.callback.FullScreenStateListener;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.fullscreeninteraction.fullscreencontroller.view2.FullScreenControllerView2;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.intentparser.CommandFactory;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.report.CardDataNotifier;
import com.vivo.agent.report.ElapsedListener;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.SpeechPlaybackManager;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.brivirel.card.sdk.utils.ThreadUtils;

/**
 * Implements FullScreenStateListener so the event engine can clear the ask text through onDismiss.
 */
public class FullScreenControllerViewModel implements FullScreenStateListener {
    private static final String TAG = "FullScreenControllerViewModel";
    /**
     * Message what codes routed by dispatchMessage; MSG_ADD_CARD runs addCardMessage again for the
     * stored card.
     */
    private static final int MSG_SPEECH_STATUS_CHANGE = 2001;
    private static final int MSG_DATA_CHANGE = 2002;
    private final int MSG_ADD_CARD = 2006;
    private Context context;
    private FullScreenControllerView2 controllerView;
    private CommonControllerViewWrapper commonControllerViewWrapper;

    private MessageHandler handler;
    /**
     * Last speech status taken from msg.arg1; it is -1 until the first status arrives.
     */
    private int speechStatus = -1;
    /**
     * Most recent card from handleDataChange; it is null until the first data message, and
     * addCardMessage passes whatever is stored, so status 6 can show a card that arrived while
     * recording.
     */
    private BaseCardData cardData;
    /**
     * Turns true only on speech status 3 and is cleared by most ending statuses; while true,
     * handleDataChange updates the ask card instead of adding cards.
     */
    private boolean isRecording = false;
    /**
     * Set by the view through setAskCardVisible and setAskCardHidden; command statuses 15, 27, 28
     * and 29 act only while it is true.
     */
    private boolean isAskCardShowing = false;

    /**
     * Delay between screen wake refreshes: 5 * 1000 = 5000 ms.
     */
    private final int KEEP_SCREEN_ON_DELAY = 5 * 1000;
    /**
     * Delayed message that calls keepScreenOn again when handled, so refreshes repeat every 5
     * seconds while recording, the agent runs or a hybrid card plays.
     */
    private static final int MSG_KEEP_SCREEN_OFF = 2000;

    public FullScreenControllerViewModel(FullScreenControllerView2 controllerView) {
        this.controllerView = controllerView;
        // getCommonControllerView is called on the view passed in, so that view must be ready when
        // this model is built.
        commonControllerViewWrapper = new CommonControllerViewWrapper(new CommonControllerViewAdapter(this.controllerView.getCommonControllerView()));
        context = AgentApplication.getContext();

        // The handler must exist before registerSpeechListeners, because the listeners post to it
        // as soon as events arrive.
        handler = new MessageHandler(this);
        registerSpeechListeners();

        // Starts the screen-wake loop only when voice work is already active and no refresh is
        // queued, so a second loop is not started.
        if ((SmartVoiceManager.getInstance().isRecording() || SmartVoiceManager.getInstance ().isAgentRunning()) && !handler.hasMessages(MSG_KEEP_SCREEN_OFF)) {
            keepScreenOn();
        }

        // 重置「是否在编辑模式」的状态
        FullScreenStateHolder.getInstance().setInEditMode(false);
        // A new screen starts enabled and with no pending new card, so onExit sees default flags
        // unless commands change them.
        FullScreenStateHolder.getInstance().setEnabled(true);
        FullScreenStateHolder.getInstance().setHasNewCard(false);
        // Paired with removeListener in onDestroy.
        FullScreenEventEngine.getInstance().addListener(this);
    }

    public void setAskCardVisible() {
        isAskCardShowing = true;
    }

    public void setAskCardHidden() {
        isAskCardShowing = false;
    }

    /**
     * Must be called when the screen goes away: it leaves the event engine, removes all four
     * listeners and clears queued handler messages, which also ends the screen-wake loop.
     */
    public void onDestroy() {
        FullScreenEventEngine.getInstance().removeListener(this);
        unregisterSpeechListeners();
    }

    /**
     * 重置命令的状态
     */
    public void resetCommandState() {
        // 重置「是否在编辑模式」的状态
        FullScreenStateHolder.getInstance().setInEditMode(false);
        // Unlike the constructor and onExit, this leaves hasNewCard unchanged.
        FullScreenStateHolder.getInstance().setEnabled(true);
    }

    /**
     * Picks one of two exits from the FullScreenStateHolder flags. It then always removes the app
     * slots and restores edit mode off, enabled on and no new card, so the next session starts
     * from defaults.
     */
    public void onExit() {
        LogUtils2.debug(TAG, "isNeedFloatWindow: " + FullScreenStateHolder.getInstance().getInEditMode() + ", cardclick: "
                + FullScreenStateHolder.getInstance().getAnimating() + ", isNeedFloatWindowWithoutCommand: "
                + FullScreenStateHolder.getInstance().getEnabled());
        // The float-window exit needs edit mode on, no card animation running and the enabled flag
        // still set; for example, after startChatFullActivity sets enabled to false, the else
        // branch runs even in edit mode.
        if (FullScreenStateHolder.getInstance().getInEditMode() && !FullScreenStateHolder.getInstance().getAnimating()
                && FullScreenStateHolder.getInstance().getEnabled()) {
            // Carries the first dialog's ask text into the float window; empty or null text leaves
            // the float window's text unchanged.
            if (FloatFullscreenCardManager.getInstance().getDialogData(0) != null) {
                String dialogText = FloatFullscreenCardManager.getInstance().getDialogData(0).getAskText();
                if (!TextUtils.isEmpty(dialogText)) {
                    FloatWindowManager.getInstance().setAskText(dialogText);
                }
            }
            FullScreenStateHolder.getInstance().setShowingCard(false);
            createFloatWindow();
        } else {
            // Teardown exit: turns the display off and, unless duplex chit-chat continues in the
            // chat screen, stops recognition.
            DisplayManager.getInstance().setEnabled(false);
            if (ChatViewStatusManager.getInstance().isChitchatMode() && SpeechManager.getInstance().isDuplexEnabled()) {
                LogUtils2.warn(TAG, "duplex to chatfull  not cancel recoginze!!");
            } else {
                // A card that arrived for the next step keeps SmartVoiceManager running, while the
                // other stop calls still run.
                if (!FullScreenStateHolder.getInstance().getHasNewCard()) {
                    SmartVoiceManager.getInstance().stop();
                }

                AgentServiceManager.getInstance().updateState(4);
                SpeechManager.getInstance().onStopByUser();
            }
            EventDispatcher.getInstance().clearNluSlot();
            EventDispatcher.getInstance().clearLastPayload();
            // Event 16 is posted only when clearMessageBuilder reports that a builder was cleared.
            if (CommandFactory.clearMessageBuilder()) {
                LogUtils2.debug(TAG, "clear builder");
                EventBus.getDefault().post(new FullScreenInteractionEvent(16));
            }

            AppSettings.getInstance().setAutoTrigger(true);
            EventDispatcher.getInstance().resetCommandExecutor(14);
        }
        // These slots are removed on both exits.
        EventDispatcher.getInstance().removeNluSlot("app_id");
        EventDispatcher.getInstance().removeNluSlot("app_wait");
        FullScreenStateHolder.getInstance().setInEditMode(false);
        FullScreenStateHolder.getInstance().setEnabled(true);
        FullScreenStateHolder.getInstance().setHasNewCard(false);
    }

    /**
     * Runs on the main thread through MessageHandler; what codes not listed here are ignored.
     */
    public void dispatchMessage(Message msg) {
        if (msg.what == MSG_SPEECH_STATUS_CHANGE) {
            handleSpeechStatusChange(msg);
        } else if (msg.what == MSG_DATA_CHANGE) {
            handleDataChange(msg);
        } else if (msg.what == MSG_ADD_CARD) {
            addCardMessage();
        } else if (msg.what == MSG_KEEP_SCREEN_OFF) {
            // The delayed keep-screen message restarts keepScreenOn, which may queue the next one.
            keepScreenOn();
        }
    }


    /**
     * Every data message first clears the shown cards, then stores the new card and gives it to
     * the view before deciding how to show it.
     */
    private void handleDataChange(Message msg) {
        LogUtils2.verbose(TAG, "handleDataChange");
        controllerView.clearCards();
        // A message with no object only clears the cards and keeps the previous cardData.
        if (msg != null && msg.obj != null) {
            cardData = (BaseCardData) msg.obj;
            controllerView.setCardData(cardData);
            //do not add card
            if (isRecording) {
                // While recording only ask cards are handled: the last one finishes the ask card
                // and earlier ones update its text, and any other card type is stored but not
                // added until status 6.
                if (cardData instanceof AskCardData) {
                    AskCardData askCardData = (AskCardData) cardData;
                    String text = askCardData.getTextContent();
                    if (askCardData.isLast()) {
                        controllerView.finishAskCard();
                    } else {
                        controllerView.setAskText(text);
                    }
                }
            } else {
                addCardMessage();
            }
        }
    }

    /**
     * Skips adding while RecordStatusManager reports playing; the card stays in cardData, where a
     * later status 6 or add-card message can add it.
     */
    private void addCardMessage() {
        LogUtils2.verbose(TAG, "ADD_CARD_MESSAGE");
        if (RecordStatusManager.getInstance().isPlaying()) {
            return;
        }
        controllerView.addCard(cardData);
    }

    /**
     * 根据Speech状态的变化显示/关闭全屏交互界面
     */
    private void handleSpeechStatusChange(Message msg) {
        if (msg == null) {
            return;
        }
        // Statuses are compared as raw integers; arg1 holds the status and arg2 the event value
        // set by speechStatusListener.
        speechStatus = msg.arg1;
        LogUtils2.verbose(TAG, "handleSpeechStatusChange " + speechStatus);
        switch (speechStatus) {
            // Status 1 starts a new turn: it clears cards, marks the record state as waiting,
            // clears isRecording, keeps the screen awake and stops a ringing prompt unless duplex
            // is on.
            case 1:
                controllerView.clearCards();
                EventBus.getDefault().post(new FullScreenVideoPlaybackEvent());
                RecordStatusManager.getInstance().setWaiting(true);
                isRecording = false;
                keepScreenOn();

                if (SpeechPlaybackManager.getInstance().isRinging() && !SpeechManager.getInstance().isDuplexEnabled()) {
                    SpeechPlaybackManager.getInstance().stopRing();
                }
                break;
            case 3:
                // Status 3 is the only place isRecording turns true.
                isRecording = true;
                break;
            case 4:
                controllerView.clearCards();
                keepScreenOn();
                break;
            case 6:
                // Status 6 hides the ask card and adds the card stored during recording.
                isRecording = false;
                controllerView.hideAskCard();
                addCardMessage();
                break;
            case 7:
                isRecording = false;
                updateSpeechValue(msg.arg2);
                break;
            case 8:
                isRecording = false;
                handleRecognizeError();
                controllerView.hideAskCard();
                break;
            case 10:
            case 13:
                // With neither duplex nor continuous dialogue on, statuses 10 and 13 end the turn
                // as an error; otherwise only the ask card is hidden and isRecording keeps its
                // value.
                if (!SpeechManager.getInstance().isDuplexEnabled() && !SpeechManager.getInstance().isContinuousDialogueEnabled()) {
                    isRecording = false;
                    handleRecognizeError();
                    controllerView.hideAskCard();
                } else {
                    controllerView.hideAskCard();
                }
                break;
            case 11:
                isRecording = false;
                handleRecognizeError();
                controllerView.hideAskCard();
                break;
            case 12:
                isRecording = false;
                break;
            case 15:
                // Logged as TTS start. The finished flag ends false on both paths: it is reset
                // when set or when duplex is on, and otherwise it was already false.
                LogUtils2.verbose(TAG, "STATUS_TTS_START, isNotChangeState: " + RecordStatusManager.getInstance().isFinished());
                keepScreenOn();
                if (SpeechManager.getInstance().isDuplexEnabled() || RecordStatusManager.getInstance().isFinished()) {
                    RecordStatusManager.getInstance().setFinished(false);
                }
                break;
            case 18:
            case 29:
            case 30:
                keepScreenOn();
                break;
            case 21:
                // Status 21 clears the ask text through onDismiss, then resets speech state before
                // entering direct idle.
                onDismiss();
                updateSpeechToDirectIdle();
                break;
            case 23:
                // Status 23 reports the network error only outside duplex and continuous dialogue;
                // otherwise nothing changes.
                if (!SpeechManager.getInstance().isDuplexEnabled() && !SpeechManager.getInstance().isContinuousDialogueEnabled()) {
                    isRecording = false;
                    handleNotNetwork();
                    controllerView.hideAskCard();
                }
                break;
            case 27:
                isRecording = false;
                break;
            case 31:
                // Status 31 is the only place the waiting flag set by status 1 is cleared.
                RecordStatusManager.getInstance().setWaiting(false);
                break;
            default:
        }
    }

    /**
     * Called for status 7 with msg.arg2; requests an NLG without voice when the chat model is on,
     * unless playback is in progress.
     */
    private void updateSpeechValue(int volume) {
        if (RecordStatusManager.getInstance().isPlaying()) {
            return;
        }
        if (ChatViewStatusManager.getInstance().isChatModelEnabled()) {
            ChatViewStatusManager.getInstance().requestNlgByNoVoice();
        }
    }

    private void updateSpeechToDirectIdle() {
        LogUtils2.debug(TAG, "updateSpeechToDirectIdle");
        AgentServiceManager.getInstance().resetSpeechState();
        AgentServiceManager.getInstance().enterDirectIdle();
    }


    private void handleRecognizeError() {
        LogUtils2.verbose(TAG, "STATUS_RECOGNIZE_ERROR");
        AgentServiceManager.getInstance().handleSpeechError();
    }

    /**
     * Both error paths end in the same AgentServiceManager call and differ only in their log text.
     */
    private void handleNotNetwork() {
        LogUtils2.verbose(TAG, "SpeechStatusEvent.STATUS_NOT_NETWORK_PROBLEM");
        AgentServiceManager.getInstance().handleSpeechError();
    }


    /**
     * Forwards status and value to the main-looper handler instead of acting directly. Events are
     * dropped while the chat screen flag is set or float view 4 or 5 is active, which leaves
     * speech to those screens.
     */
    private OnSpeechStatusChangeListener speechStatusListener = new OnSpeechStatusChangeListener.Stub() {
        @Override
        public void onStatusChangeListener(SpeechStatusEvent event) {
            int status = event.getStatus();
            if (ChatViewStatusManager.getInstance().isShowFlag()
                    || FloatViewManager.getInstance().isActive(4, null)
                    || FloatViewManager.getInstance().isActive(5, null)) {
                LogUtils2.debug(TAG, "is in chat full, do not change status: " + status);
                return;
            }

            LogUtils2.debug(TAG, "Speech status change status: " + status);
            Message msg = handler.obtainMessage(MSG_SPEECH_STATUS_CHANGE);
            msg.arg1 = status;
            msg.arg2 = event.getValue();
            msg.sendToTarget();
        }
    };

    /**
     * Drops card data when another chat surface owns the screen, the playground is enabled or the
     * full-screen keep-alive flag is off; otherwise posts it as MSG_DATA_CHANGE.
     */
    private CardDataNotifier speechDataListener = new CardDataNotifier.CardDataChangeListener() {

        @Override
        public void onDataChangeListener(BaseCardData baseCardData) {

            if (ChatViewStatusManager.getInstance().isShowFlag()
                    || PlaygroundDataManager.getInstance().isEnabled()
                    || FloatViewManager.getInstance().isActive(4, null)
                    || FloatViewManager.getInstance().isActive(5, null)
                    || !FullScreenStateHolder.getInstance().getKeepAlive()) {
                LogUtils2.debug(TAG, "is in chat full, do not change Speech data: " + baseCardData);
                return;
            }
            LogUtils2.debug(TAG, "Speech data change data: " + baseCardData);
            Message msg = handler.obtainMessage(MSG_DATA_CHANGE);
            msg.obj = baseCardData;
            msg.sendToTarget();
        }
    };
    /**
     * Command status reaches the UI thread through ThreadUtils rather than through the handler.
     */
    private OnCommandStatusChangeListener commandStatusListener = new OnCommandStatusChangeListener.Stub() {
        @Override
        public void onCommandStatus(int status) throws RemoteException {
            ThreadUtils.runOnUiThread(() -> dispatchCommandStatus(status));
        }

        private void dispatchCommandStatus(int status) {
            updateCommandStatus(status);
        }
    };

    /**
     * Bonus updates go straight to the view on the caller's thread, without the handler.
     */
    private ElapsedListener bonusStatusListener = new ElapsedListener() {
        @Override
        public void onTimeUpdate(long restTime, int bonusStatus) {
            LogUtils2.info("FullScreenControllerViewModel-BonusFromServer", "onBonusStatusChangeChange");
            controllerView.onBonusStatusChange(restTime, bonusStatus);
        }
    };

    /**
     * Each listener added here is removed in unregisterSpeechListeners, so the two lists must
     * change together.
     */
    private void registerSpeechListeners() {
        LogUtils2.verbose(TAG, "initSpeechChangListener");
        EventDispatcher.getInstance().addOnSpeechStatusChangeListener(speechStatusListener);
        EventDispatcher.getInstance().addOnCommandStatusChangeListener(commandStatusListener);
        PayloadSender.getInstance().addDataChangeListener(speechDataListener);
        PayloadSender.getInstance().addBonusStatusChangeListener(bonusStatusListener);
    }

    private void unregisterSpeechListeners() {
        LogUtils2.verbose(TAG, "removSpeechChangeListener");
        EventDispatcher.getInstance().removeOnSpeechStatusChangeListener(speechStatusListener);
        EventDispatcher.getInstance().removeOnCommandStatusChangeListener(commandStatusListener);
        PayloadSender.getInstance().removeDataChangeListener(speechDataListener);
        PayloadSender.getInstance().removeBonusStatusChangeListener(bonusStatusListener);
        // Passing null removes every pending message, including the delayed keep-screen message.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 更新命令状态
     *
     * @param status 状态码
     */
    private void updateCommandStatus(int status) {
        LogUtils2.debug(TAG, "updateCommandStatus the showing flag is " + FullScreenStateHolder.getInstance().getKeepAlive());
        // Statuses are applied only while the full-screen keep-alive flag is set, except status
        // 16, which passes either way.
        if (FullScreenStateHolder.getInstance().getKeepAlive() || status == 16) {
            switch (status) {
                case 3:
                    LogUtils2.debug(TAG, "the status is COMMAND_STATUS_START");
                    // The edit-mode flag set here is what onExit checks when choosing the
                    // float-window exit.
                    FullScreenStateHolder.getInstance().setInEditMode(true);
                    break;
                case 0:
                case 100:
                    LogUtils2.debug(TAG, "the status is COMMAND_STATUS_GOTO");
                    // When a timed scene task runs in the background, edit mode is cleared and
                    // event 4 is posted instead.
                    if (!EventDispatcher.getInstance().isTimeSceneTaskRunningBg()) {
                        FullScreenStateHolder.getInstance().setInEditMode(true);
                    } else {
                        FullScreenStateHolder.getInstance().setInEditMode(false);
                        EventBus.getDefault().post(new FullScreenInteractionEvent(4));
                    }
                    break;
                case 4:
                    LogUtils2.debug(TAG, "the status is COMMAND_STATUS_END");
                    FullScreenStateHolder.getInstance().setInEditMode(false);
                    break;
                case 5:
                case 22:
                    LogUtils2.debug(TAG, "the status is COMMAND_STATUS_REMOVE");
                    break;
                case 29:
                    LogUtils2.debug(TAG, "the status is NOTIFY_TYPE_START_INSTALL_DIALOG, remove full screen");
                    // Cases 29, 27, 15 and 28 act only while an ask card is showing.
                    if (isAskCardShowing) {
                        EventBus.getDefault().post(new FullScreenInteractionEvent(4));
                    }
                    break;
                case 27:
                    LogUtils2.debug(TAG, "the status is NOTIFY_TYPE_START_CAT_CARE, remove last ask card");
                    if (isAskCardShowing) {
                        startCatCareActivity();
                    }
                    break;
                case 15:
                    LogUtils2.debug(TAG, "the status is NOTIFY_TYPE_START_CHAT_FULL, remove last ask card");

                    if (isAskCardShowing) {
                        startChatFullActivity();
                    }
                    break;
                case 28:
                    LogUtils2.debug(TAG, "the status is NOTIFY_TYPE_START_CHAT_V_PLAY, remove last ask card");

                    if (isAskCardShowing) {
                        startChatVPlayActivity();
                    }
                    break;
                case 23:
                    LogUtils2.debug(TAG, "NOTIFY_TYPE_CHANGE_TO_PROCESS_STATE, change record state to process");
                    // Marks the record finished, then moves the record state to recording and then
                    // to processing, in that order.
                    RecordStatusManager.getInstance().setFinished(true);
                    RecordStateManager.getInstance().updateRecordState("state_recording");
                    RecordStateManager.getInstance().updateRecordState("state_processing");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the default float window and sets the minimized flag; reached from onExit's edit-mode
     * exit.
     */
    private void createFloatWindow() {
        LogUtils2.verbose(TAG, "now creatfloat window");
        FloatWindowManager.getInstance().showDefaultFloatWindow();
        FloatWindowManager.getInstance().setMinFloatFlag(true);
    }

    /**
     * Holds the adapter built in the constructor as a CommonControllerPresenter.
     */
    public class CommonControllerViewWrapper implements CommonControllerPresenter {
        private CommonControllerPresenter wrappedView;

        private CommonControllerViewWrapper(CommonControllerPresenter wrapped) {
            wrappedView = wrapped;
        }
    }

    @Override
    public void onDismiss() {
        // Passes null to clear the ask text; also called for speech status 21.
        LogUtils2.debug(TAG, "clearAskText");
        controllerView.setAskText(null);
    }


    private void keepScreenOn() {
        LogUtils2.info(TAG, "MSG_KEEP_SCREEN_ON");
        // Hands the refresh to TaskExecutor instead of running it inline.
        TaskExecutor.getInstance().postNormal(() -> refreshScreenOn());
    }

    private void refreshScreenOn() {
        // Wakes the screen at the current uptime. If recording, the agent or a hybrid card is
        // still active, it replaces any queued keep-screen message with one due in 5000 ms.
        // Removing first keeps at most one pending, and once all three stop no message is queued
        // and the loop ends.
        AppLaunchUtil2.wakeScreenAt(AgentApplication.getContext(), SystemClock.uptimeMillis());
        if (SmartVoiceManager.getInstance().isRecording() || SmartVoiceManager.getInstance().isAgentRunning() || CardMediaPlayerUtil.getInstance().isHybridCardPlaying()) {
            handler.removeMessages(MSG_KEEP_SCREEN_OFF);
            handler.sendEmptyMessageDelayed(MSG_KEEP_SCREEN_OFF, KEEP_SCREEN_ON_DELAY);
        }
    }

    /**
     * Bound to the main looper and holding the model weakly, so queued messages do not keep it
     * reachable; messages that arrive after it is collected are dropped.
     */
    private static class MessageHandler extends Handler {
        WeakReference<FullScreenControllerViewModel> viewModelRef = null;

        public MessageHandler(FullScreenControllerViewModel viewModel) {
            super(Looper.getMainLooper());
            viewModelRef = new WeakReference<FullScreenControllerViewModel>(viewModel);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FullScreenControllerViewModel viewModel = viewModelRef.get();
            if (viewModel == null) {
                LogUtils2.debug(TAG, "MyHandler floatWindowManager is null");
                return;
            }
            viewModel.dispatchMessage(msg);
        }
    }

    private void startChatFullActivity() {
        LogUtils2.verbose(TAG, "start chat full activity");
        // Clearing the enabled flag first makes onExit take the teardown exit instead of creating
        // a float window.
        FullScreenStateHolder.getInstance().setEnabled(false);
        Intent intent = new Intent();
        intent.setClass(context, ChatInteractionActivity.class);
        intent.putExtra("from", 18);
        intent.putExtra("chat_mode", ChatViewStatusManager.getInstance().getModelName());
        Activity activity = controllerView.getActivity();
        // Starts from the live activity when possible; otherwise the application context needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (activity != null && !activity.isDestroyed()) {
            ActivityLauncher.startActivitySafely(activity, intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivitySafely(context, intent);
        }
    }

    private void startChatVPlayActivity() {
        LogUtils2.verbose(TAG, "start chat v_play activity");

        // With AgentFlags.enabled no activity is launched: an app-download payload is dispatched
        // and the command is answered with success.
        if (AgentFlags.enabled) {
            PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppDownload("com.vivo.agent", context.getString(R.string.jovi_title), false, context.getString(R.string.install_remind_agent)));
            EventDispatcher.getInstance().onRespone("success");
        } else {
            FullScreenStateHolder.getInstance().setEnabled(false);
            Intent intent = new Intent();
            intent.setClass(context, ChatVPlayActivity.class);
            LocalSceneItem nlu = EventDispatcher.getInstance().getCurrentVerticalPayloadNotClear();
            // The query falls back to an empty string when the payload, its NLG map or the asr key
            // is missing; for example, an NLG map without asr gives an empty originQuery.
            String query = nlu != null && nlu.getNlg() != null && nlu.getNlg().containsKey("asr") ? nlu.getNlg().get("asr") : "";
            intent.putExtra("originQuery", query);
            Activity activity = controllerView.getActivity();
            if (activity != null && !activity.isDestroyed()) {
                ActivityLauncher.startActivitySafely(activity, intent);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivitySafely(context, intent);
            }
        }
    }

    private void startCatCareActivity() {
        LogUtils2.verbose(TAG, "start cat care activity");

        if (AgentFlags.enabled) {
            PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppDownload("com.vivo.agent", context.getString(R.string.jovi_title), false, context.getString(R.string.install_remind_agent)));
            EventDispatcher.getInstance().onRespone("success");
        } else {
            // Same launch pattern as the chat screens, with source extra 21.
            FullScreenStateHolder.getInstance().setEnabled(false);
            Intent intent = new Intent();
            intent.setClass(context, ChatCatGameActivity.class);
            intent.putExtra("from", 21);
            Activity activity = controllerView.getActivity();
            if (activity != null && !activity.isDestroyed()) {
                ActivityLauncher.startActivitySafely(activity, intent);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivitySafely(context, intent);
            }
        }
    }
}
