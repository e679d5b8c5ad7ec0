/*
 * Drives the car-connection float window from speech status, card data and command status events.
 * Listeners post each event as a message to a handler on the main looper. handleMessage4
 * dispatches the messages, and the handlers update the view plus the shared flags shown, hidden,
 * speaking and waitingRecognize. onWindowViewShow registers the listeners; on the lock screen it
 * also starts a 5 s wake loop and, for type 1, a 1 s screen-off check. onWindowViewRemove
 * unregisters the listeners and cancels both loops, so the two calls must be paired.
 */
package com.vivo.agent.floatwindow.viewmodel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.f.OnCommandStatusChangeListener;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.chat.ChatDisplayManger;
import com.vivo.agent.report.CardDataNotifier;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.callback.FloatWindowView;
import com.vivo.agent.globalquery.GlobalQueryManager;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.SpeechPlaybackManager;

import java.lang.ref.WeakReference;

/**
 * 车载互联悬浮窗的视图模型
 */
public class CarNetworkWindowViewModel {

    private static final String TAG = "CarNetworkWindowViewModel";

    private int commandStatus = -1;
    private int speechStatus = -1;
    /**
     * Set when the window is shown, restored, removed or hidden by command; cleared when it is
     * minimized. Speech status 18 lets the window disappear only while this is true.
     */
    private boolean shown = false;
    /**
     * Set by hide commands 7 and 11. It is consumed at speech status 18, blocks auto-showing for
     * new card data while detached, and is cleared on remove.
     */
    private boolean hidden = false;
    private boolean speaking = false;
    private FloatWindowView floatWindowView;
    private ViewModelHandler handler;
    private AskCardData askCardData;
    private BaseCardData currentCardData = null;

    private final int KEEP_AWAKE_WHAT = 1000;
    private final int REMOVE_WINDOW_WHAT = 1001;
    private final int COMMAND_STATUS_WHAT = 2000;
    private final int SPEECH_STATUS_WHAT = 2001;
    private final int CARD_DATA_WHAT = 2002;
    private final int DEFAULT_WHAT = KEEP_AWAKE_WHAT;
    /**
     * Interval in ms between screen wake-ups while the window is attached on the lock screen.
     */
    private final int KEEP_AWAKE_DELAY = 5000;

    public CarNetworkWindowViewModel(FloatWindowView view) {
        this.floatWindowView = view;
        this.handler = new ViewModelHandler(this);

    }


    /**
     * Speech events are forwarded as message arg1 only while the window is attached; events that
     * arrive while detached are dropped and never reach handleSpeechStatus.
     */
    private OnSpeechStatusChangeListener speechListener = new OnSpeechStatusChangeListener.Stub() {


        @Override
        public void onStatusChangeListener(SpeechStatusEvent event) {
            int status = event.getStatus();

            if (floatWindowView.isAttached() == true) {
                LogUtils2.d(TAG, "Speech status change status: " + status);
                Message msg = handler.obtainMessage(SPEECH_STATUS_WHAT);
                msg.arg1 = status;
                msg.sendToTarget();
            } else {
                LogUtils2.d(TAG, "is not attached, do not change status: " + status);
            }

        }
    };

    /**
     * Card data goes through msg.obj. It is dropped at this point when the window is detached, so
     * handleDataChange's detached branch is only reached by messages queued before a detach.
     */
    private CardDataNotifier cardDataListener =
            new CardDataNotifier.CardDataChangeListener() {
                @Override
                public void onDataChangeListener(BaseCardData obj) {
                    if (floatWindowView.isAttached() == true) {
                        LogUtils2.d(TAG, "Speech data change data: " + obj);
                        Message msg = handler.obtainMessage(CARD_DATA_WHAT);
                        msg.obj = obj;
                        msg.sendToTarget();
                    } else {
                        LogUtils2.d(TAG, "is in chat full, do not change Speech data: " + obj);
                    }
                }
            };

    /**
     * Unlike the other two listeners, this one always posts; handleCommandStatus checks attachment
     * itself.
     */
    private OnCommandStatusChangeListener commandListener = new OnCommandStatusChangeListener.Stub() {

        @Override
        public void onCommandStatus(int status) {
            LogUtils2.d(TAG, "command status change status: " + status);
            Message msg = handler.obtainMessage(COMMAND_STATUS_WHAT);
            msg.arg1 = status;
            msg.sendToTarget();
        }
    };

    public void registerListeners() {
        LogUtils2.v(TAG, "initSpeechChangListener");
        AgentServiceManager.getInstance().addSpeechStatusListener(speechListener);
        AgentServiceManager.getInstance().addCardDataListener(cardDataListener);
        EventDispatcher.getInstance().addOnCommandStatusChangeListener(commandListener);
    }

    public void unregisterListeners() {
        LogUtils2.v(TAG, "removSpeechChangeListener");
        AgentServiceManager.getInstance().removeCardDataListener(cardDataListener);
        AgentServiceManager.getInstance().removeSpeechStatusListener(speechListener);
        EventDispatcher.getInstance().removeOnCommandStatusChangeListener(commandListener);
    }

    /**
     * The weak reference lets the view model be collected while delayed wake or lock-check
     * messages are still queued. Messages whose model is gone are ignored.
     */
    private static class ViewModelHandler extends Handler {
        WeakReference<CarNetworkWindowViewModel> viewModelRef = null;

        public ViewModelHandler(CarNetworkWindowViewModel viewModel) {
            // Binding to the main looper moves all listener callbacks onto the UI thread, so the
            // flags and view calls are only touched there.
            super(Looper.getMainLooper());
            viewModelRef = new WeakReference<CarNetworkWindowViewModel>(viewModel);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CarNetworkWindowViewModel viewModel = viewModelRef.get();
            if (viewModel == null) {
                LogUtils2.d(TAG, "MyHandler carlifeWindowViewModelr is null");
                return;
            }
            viewModel.handleMessage4(msg);
        }
    }

    public void handleMessage4(Message msg) {
        if (msg == null) {
            LogUtils2.d(TAG, "msg is null, do not handle");
            return;
        }

        LogUtils2.d(TAG, "handle msg: " + msg.what);
        // Self-rescheduling loop: while attached, the screen is woken now and again every 5000 ms.
        // It stops by itself once the window detaches, or when onWindowViewRemove removes the
        // pending message.
        if (msg.what == KEEP_AWAKE_WHAT) {
            if (floatWindowView.isAttached() == true) {
                LogUtils2.i(TAG, "keepScreenWakeUp");
                AppLaunchUtil2.wakeScreenAt(AgentApplication.getContext(), SystemClock.uptimeMillis());
                handler.sendEmptyMessageDelayed(KEEP_AWAKE_WHAT, KEEP_AWAKE_DELAY);
            }
        } else if (msg.what == REMOVE_WINDOW_WHAT) {
            checkLockScreen();
        } else if (msg.what == COMMAND_STATUS_WHAT) {
            handleCommandStatus(msg.arg1);
        } else if (msg.what == SPEECH_STATUS_WHAT) {
            handleSpeechStatus(msg.arg1);
        } else if (msg.what == CARD_DATA_WHAT) {
            handleDataChange((BaseCardData) msg.obj);
        }
    }

    private void checkLockScreen() {
        if (floatWindowView.isAttached() == false) {
            return;
        }

        PowerManager powerManager = (PowerManager) AgentApplication.getContext().getSystemService("power");
        if (powerManager != null) {
            LogUtils2.d(TAG, "the lockScreen status is " + powerManager.isInteractive());
        }

        boolean aiWakeup = AppSettings.getInstance().isAikeyState();
        // The window is removed only when the screen is non-interactive and the AI key state is
        // off. An interactive screen or an active AI key keeps the window.
        if (powerManager != null && (!powerManager.isInteractive()) && !aiWakeup) { //是否是锁屏状态
            LogUtils2.d(TAG, "remove window when lock screen");
            floatWindowView.remove();
        }
        // Rescheduling happens even after a remove. The next run then returns at the attach check,
        // which ends the 1 s loop.
        handler.sendEmptyMessageDelayed(REMOVE_WINDOW_WHAT, 1000);
    }

    private void handleSpeechStatus(int status) {
        // The status is recorded before the attach check, so speechStatus reflects the latest
        // event even when it is not acted on.
        speechStatus = status;
        if (floatWindowView.isAttached() == false) {
            LogUtils2.w(TAG, "minfloat not attach, do not handleSpeechStatusChange: " + speechStatus);
            return;
        }

        LogUtils2.v(TAG, "handleSpeechStatusChange " + speechStatus);
        switch (speechStatus) {
            case 1:
                speaking = false;
                LogUtils2.v(TAG, "STATUS_RECOGNIZE_START");
                floatWindowView.show();
                // A new recognition cancels disappear timer 8, which status 7 arms for 6000 ms,
                // and clears the stored ask card.
                MinFloatDisappearEngine.getInstance().stopTimer(8);
                askCardData = null;
                break;
            case 3:
                speaking = true;
                break;
            case 8:
            case 10:
            case 11:
            case 13:
            case 23:
                speaking = false;
                // These statuses end speaking and also switch the service to direct idle.
                AgentServiceManager.getInstance().enterDirectIdle();
                break;
            case 6:
            case 12:
            case 27:
                speaking = false;
                break;
            case 7:
                MinFloatDisappearEngine.getInstance().startTimer(6000, 8, false);
                speaking = false;
                break;
            case 20:
                if (floatWindowView != null && floatWindowView.isAttached()) {
                    floatWindowView.updateState(15);
                }
                // 仍需识别或对话未结束时不消失
                if (!waitingRecognize) {
                    // Java precedence groups this as (card needs recognition) OR (chat not
                    // finished), so an unfinished chat keeps the window even with no card.
                    if (currentCardData != null && currentCardData.isNeedRecognize()
                            || !ChatDisplayManger.getInstance().isFinish()) {
                        LogUtils2.d(TAG, "need recognize, not disappear");
                    } else {
                        floatWindowView.disappear();
                    }
                }
                // waitingRecognize is consumed here, so a wait flagged by status 15 suppresses
                // only one disappear attempt.
                waitingRecognize = false;
                if (RecordStatusManager.getInstance().isFinished()) {
                    RecordStatusManager.getInstance().setFinished(false);
                }
                break;
            case 15:
                speaking = false;
                // Captures whether a global query is waiting to record, so the following 20 or 18
                // status does not make the window disappear.
                waitingRecognize = GlobalQueryManager.getInstance().isWaitRecording();
                if (floatWindowView != null && floatWindowView.isAttached()) {
                    floatWindowView.updateState(15);
                }
                // Clears the finished flag that command 23 sets when moving to the processing
                // state.
                if (RecordStatusManager.getInstance().isFinished()) {
                    RecordStatusManager.getInstance().setFinished(false);
                }
                if (SpeechPlaybackManager.getInstance().isRinging()) {
                    SpeechPlaybackManager.getInstance().stopRing();
                }
                break;
            case 18:
                if (floatWindowView != null && floatWindowView.isAttached()) {
                    floatWindowView.updateState(15);
                }
                // Unlike status 20, this status also requires shown, so a window that was
                // minimized by command 3 is not made to disappear here.
                if (!waitingRecognize && shown) {
                    if (currentCardData != null && currentCardData.isNeedRecognize()
                            || !ChatDisplayManger.getInstance().isFinish()) {
                        LogUtils2.d(TAG, "need recognize, not disappear");
                    } else {
                        floatWindowView.disappear();
                    }
                }
                waitingRecognize = false;
                if (hidden) {
                    // A hide requested by commands 7 or 11 while no time-scene task ran is applied
                    // here, then the request is cleared.
                    floatWindowView.hide();
                }
                hidden = false;
                break;
            default:
                break;
        }
    }

    private boolean waitingRecognize = false;

    private void handleDataChange(BaseCardData nowCardData) {

        LogUtils2.v(TAG, "handleDataChange: " + nowCardData);
        if (nowCardData == null) {
            LogUtils2.d(TAG, "nowCardData is null, return");
            return;
        }

        // The latest card is kept even when the window is detached, so later disappear decisions
        // at speech statuses 18 and 20 use its isNeedRecognize.
        currentCardData = nowCardData;

        if (floatWindowView.isAttached() == true) {
            if (nowCardData instanceof AskCardData) {
                askCardData = (AskCardData) nowCardData;
            }

            floatWindowView.updateCardData(currentCardData);

        } else if (DisplayManager.getInstance().isCarDisplayConnected() && nowCardData.isCarlifeCard() && !hidden) {
            floatWindowView.show();
            floatWindowView.updateCardData(nowCardData);
        }

    }

    private void handleCommandStatus(int status) {

        this.commandStatus = status;
        LogUtils2.v(TAG, "handleCommandStatusChange,receiver the command status " + commandStatus);
        if (floatWindowView.isAttached() == false) {
            LogUtils2.d(TAG, "the view not attach");
            return;
        }

        boolean timeSceneRunning = EventDispatcher.getInstance().isTimeSceneTaskRunningBg();
        switch (commandStatus) {
            case 0:
                LogUtils2.v(TAG, "NOTIFY_TYPE_GOTO");
                // While a time-scene task runs in the background, these jump commands leave the
                // window unminimized.
                if (!timeSceneRunning) {
                    floatWindowView.minimize();
                }
                break;
            case 3:
                floatWindowView.minimize();
                shown = false;
                break;
            case 5:
            case 22:
                LogUtils2.v(TAG, "COMMAND_STATUS_REMOVE");
                shown = true;
                floatWindowView.remove();
                break;
            case 7:
            case 11: //隐藏
                LogUtils2.v(TAG, "NOTIFY_TYPE_HIDE ");
                shown = true;
                hidden = true;
                // With no time-scene task running, the hide is only recorded in hidden and applied
                // later at speech status 18.
                if (timeSceneRunning) {
                    floatWindowView.hide();
                }
                break;
            case 4:
                shown = true;
                floatWindowView.restore();
                break;
            case 100: //跳转到第三方应用
                LogUtils2.v(TAG, "NOTIFY_TYPE_GOTO_THIRD_APP");
                if (!timeSceneRunning) {
                    floatWindowView.minimize();
                }
                break;
            case 15: //跳转到真全面屏
                if (floatWindowView.isAttached() == true) {
                    LogUtils2.d(TAG, "NOTIFY_TYPE_START_CHAT_FULL, remove last ask card");
                    shown = true;
                    floatWindowView.remove();
                    // Removes the window and records in FloatWindowManager that the full chat
                    // screen is starting.
                    FloatWindowManager.getInstance().setStartChatFull(true);
                }
                break;
            case 23: //修改状态为理解执行阶段
                LogUtils2.d(TAG, "NOTIFY_TYPE_CHANGE_TO_PROCESS_STATE, change record state to process");
                // The finished flag set here is reset by speech status 15 or 20.
                RecordStatusManager.getInstance().setFinished(true);
                RecordStateManager.getInstance().updateRecordState("state_processing");
                break;
            default:
                break;
        }

    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void onWindowViewShow(int type) {

        LogUtils2.d(TAG, "onWindowViewShow");
        DisplayManager.getInstance().notifyJoviState(1);
        registerListeners();
        shown = true;

        // Both loops start only when the keyguard is locked. Pending copies are removed first, so
        // repeated show calls do not run two parallel loops. The screen-off check runs only for
        // type 1.
        if (AppLaunchUtil2.isKeyguardLocked3(AgentApplication.getContext())) {
            handler.removeMessages(KEEP_AWAKE_WHAT);
            handler.sendEmptyMessage(KEEP_AWAKE_WHAT);

            if (type == 1) {
                handler.removeMessages(REMOVE_WINDOW_WHAT);
                handler.sendEmptyMessageDelayed(REMOVE_WINDOW_WHAT, 1000);
            }
        }

    }

    public void onWindowViewRemove() {
        LogUtils2.d(TAG, "onWindowViewRemove");
        DisplayManager.getInstance().notifyJoviState(0);
        hidden = false;
        unregisterListeners();
        // Dropping both pending messages stops the wake and lock-check loops immediately instead
        // of waiting for their attach checks.
        handler.removeMessages(KEEP_AWAKE_WHAT);
        handler.removeMessages(REMOVE_WINDOW_WHAT);

    }

}
