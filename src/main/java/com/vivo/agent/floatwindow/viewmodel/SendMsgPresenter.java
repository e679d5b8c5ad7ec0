/*
 * Turns speech-status, card-data and command-status events into actions on a floating card window
 * reached through a FloatViewStatusCallback. Each listener callback, on whatever thread it runs,
 * posts a Message to a main-looper handler. As a result dispatchMessage and the handlers it calls
 * read and write the shared fields (statuses, current card, removal flags) only on the main
 * thread. onWindowViewShow registers the listeners and, under a locked keyguard, starts a
 * once-per-second lock-screen poll. onWindowViewRemove unregisters them and cancels the timers.
 * Most paths do nothing while hasCards() is false, and that check also ends the self-reposting
 * timer messages.
 */
package com.vivo.agent.floatwindow.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.f.OnCommandStatusChangeListener;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.callback.FloatViewStatusCallback;
import com.vivo.agent.globalquery.GlobalQueryManager;
import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.report.CardDataNotifier;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.service.AmServiceManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.SpeechPlaybackManager;

import java.lang.ref.WeakReference;

public class SendMsgPresenter {
    /**
     * Message codes: the 1000-range ones are timers that repost themselves, and the 2000-range
     * ones carry listener events to the main thread.
     */
    private static final int MSG_KEEP_SCREEN_WAKE = 1000;
    private static final int MSG_CHECK_LOCK_SCREEN = 1001;
    private static final int MSG_COMMAND_STATUS = 2000;
    private static final int MSG_SPEECH_STATUS = 2001;
    private static final int MSG_SPEECH_DATA = 2002;
    /**
     * Last raw status codes received, -1 until the first event; each is stored before the hasCards
     * check, so ignored events still update it.
     */
    private int commandStatus = -1;
    private int speechStatus = -1;
    /**
     * Set on show and by command statuses 4, 5, 22 and 15; only command status 3 clears it.
     */
    private boolean removePending = false;
    /**
     * Last non-null card data; speech status 20 reads it to check whether the card needs
     * recognition.
     */
    private BaseCardData currentCardData = null;
    private FloatViewStatusCallback floatWindowView;
    private SendMsgHandler handler;
    private static final int CHECK_LOCK_SCREEN_DELAY_MS = 1000;
    private static final int KEEP_WAKE_DELAY_MS = 5000;

    /**
     * Builds the handler here, so every message this presenter posts is handled on the main
     * looper.
     */
    public SendMsgPresenter(FloatViewStatusCallback minfloat) {
        this.floatWindowView = minfloat;
        this.handler = new SendMsgHandler(this);
    }

    /**
     * Static and holding only a weak reference, so delayed messages still queued cannot keep the
     * presenter alive; once it is collected, messages are logged and dropped.
     */
    private static class SendMsgHandler extends Handler {
        WeakReference<SendMsgPresenter> viewModelRef = null;

        public SendMsgHandler(SendMsgPresenter viewModel) {
            super(Looper.getMainLooper());
            this.viewModelRef = new WeakReference<>(viewModel);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            SendMsgPresenter userCardViewModel = viewModelRef.get();
            if (userCardViewModel == null) {
                LogUtils2.d("SendMsgWindowViewModel",
                        "MyHandler sendMsgWindowViewModel is null");
                return;
            }
            userCardViewModel.dispatchMessage(message);
        }
    }

    /**
     * 注册语音状态回调监听
     */
    public void registerListeners() {
        LogUtils2.v("SendMsgWindowViewModel","initSpeechChangListener");
        AgentServiceManager.getInstance().addSpeechStatusListener(speechStatusListener);
        AgentServiceManager.getInstance().addCardDataListener(cardDataListener);
        EventDispatcher.getInstance().addOnCommandStatusChangeListener(commandStatusListener);
    }

    /**
     * Mirror of registerListeners; removes the same three listener instances, so those fields must
     * not be reassigned between the two calls.
     */
    public void unregisterListeners() {
        LogUtils2.v("SendMsgWindowViewModel", "removSpeechChangeListener");
        AgentServiceManager.getInstance().removeCardDataListener(cardDataListener);
        AgentServiceManager.getInstance().removeSpeechStatusListener(speechStatusListener);
        EventDispatcher.getInstance().removeOnCommandStatusChangeListener(commandStatusListener);
    }

    /**
     * Forwards the status in arg1 only while the window has cards; otherwise the event is logged
     * and lost, not queued.
     */
    private OnSpeechStatusChangeListener speechStatusListener = new OnSpeechStatusChangeListener.Stub() {
        @Override
        public void onStatusChangeListener(SpeechStatusEvent event) {
            int status = event.getStatus();
            if(floatWindowView.hasCards()) {
                LogUtils2.d("SendMsgWindowViewModel", "Speech status change status: " + status);
                Message message = handler.obtainMessage(MSG_SPEECH_STATUS);
                message.arg1 = status;
                message.sendToTarget();
            } else {
                LogUtils2.d("SendMsgWindowViewModel", "is not attached, do not change status: " + status);
            }
        }
    };
    /**
     * Passes the card object through msg.obj; events arriving while no cards are shown are
     * dropped, so currentCardData keeps its older value.
     */
    private CardDataNotifier cardDataListener = new CardDataNotifier.CardDataChangeListener() {
        @Override
        public void onDataChangeListener(BaseCardData obj) {
            if (floatWindowView.hasCards()) {
                LogUtils2.d("SendMsgWindowViewModel", "Speech data change data: " + obj);
                Message message = handler.obtainMessage(MSG_SPEECH_DATA);
                message.obj = obj;
                message.sendToTarget();
            } else {
                LogUtils2.d("SendMsgWindowViewModel", "is in chat full, do not change Speech data: " + obj);
            }
        }
    };
    /**
     * Unlike the other two listeners, this one always forwards; the hasCards check happens later
     * in handleCommandStatusChange.
     */
    private OnCommandStatusChangeListener commandStatusListener = new OnCommandStatusChangeListener.Stub() {
        @Override
        public void onCommandStatus(int status) {
            LogUtils2.d("SendMsgWindowViewModel", "command status change status: " + status);
            Message message = handler.obtainMessage(MSG_COMMAND_STATUS);
            message.arg1 = status;
            message.sendToTarget();
        }
    };

    /**
     * Routes by msg.what; unknown codes fall through every branch and are ignored.
     */
    public void dispatchMessage(Message msg) {
        if(msg == null) {
            LogUtils2.d("SendMsgWindowViewModel", "msg is null, do not handle");
            return;
        }
        // Wake loop: each run wakes the screen at the current uptime and reposts itself 5000 ms
        // later, ending the first time hasCards() returns false.
        if (msg.what == MSG_KEEP_SCREEN_WAKE) {
            if(floatWindowView.hasCards()) {
                LogUtils2.i("SendMsgWindowViewModel","keepScreenWakeUp");
                AppLaunchUtil2.wakeScreenAt(AgentApplication.getContext(),
                        SystemClock.uptimeMillis());
                handler.sendEmptyMessageDelayed(MSG_KEEP_SCREEN_WAKE, KEEP_WAKE_DELAY_MS);
            }
        } else if (msg.what == MSG_CHECK_LOCK_SCREEN) {
            checkLockScreen();
        } else if (msg.what == MSG_COMMAND_STATUS) {
            handleCommandStatusChange(msg.arg1);
        } else if (msg.what == MSG_SPEECH_STATUS) {
            handleSpeechStatusChange(msg.arg1);
        } else if (msg.what == MSG_SPEECH_DATA) {
            BaseCardData baseCardData = (BaseCardData) msg.obj;
            handleDataChange(baseCardData);
        }
    }

    /**
     * Runs every 1000 ms while cards exist. If the screen is not interactive and the Aikey state
     * is false, it releases the window. It reposts even after a release; the chain stops on the
     * next run only if hasCards() is then false.
     */
    private void checkLockScreen() {
        if(floatWindowView.hasCards()) {
            PowerManager pm = (PowerManager) AgentApplication.getContext().getSystemService(Context.POWER_SERVICE);
            if (null != pm) {
                LogUtils2.d("SendMsgWindowViewModel", "the lockScreen status is " + (pm.isInteractive()));
            }

            boolean localScreenStatus = AppSettings.getInstance().isAikeyState();
            // With no PowerManager the window is never released here, though polling continues.
            if (null != pm && (!pm.isInteractive()) && (!localScreenStatus)) {
                LogUtils2.d("SendMsgWindowViewModel", "remove window when lock screen");
                floatWindowView.release();
            }
            handler.sendEmptyMessageDelayed(MSG_CHECK_LOCK_SCREEN, CHECK_LOCK_SCREEN_DELAY_MS);
        }

    }

    /**
     * recordingActive is a snapshot taken at speech status 15 and reset at status 20;
     * removeAfterTts comes from setRemoveAfterTts and is cleared on both show and remove.
     */
    private boolean recordingActive = false;
    private boolean removeAfterTts = false;

    private void handleSpeechStatusChange(int status) {
        speechStatus = status;
        if(!floatWindowView.hasCards()) {
            LogUtils2.w("SendMsgWindowViewModel","minfloat not attach, do not handleSpeechStatusChange: " + speechStatus);
            return;
        } else {
            LogUtils2.v("SendMsgWindowViewModel","handleSpeechStatusChange " + speechStatus);
        }
        switch (speechStatus) {
            // Status 1 refreshes the list before scrolling; statuses 4 and 7 pass the status code
            // itself to scrollToPosition.
            case 1:
                LogUtils2.v("SendMsgWindowViewModel","STATUS_RECOGNIZE_START");
                floatWindowView.refresh();
                floatWindowView.scrollToPosition(1);
                break;
            case 4:
                floatWindowView.scrollToPosition(4);
                break;
            case 7:
                floatWindowView.scrollToPosition(7);
                break;
            // Each of these five status codes sends the agent service to direct idle.
            case 8:
            case 10:
            case 11:
            case 13:
            case 23:
                AgentServiceManager.getInstance().enterDirectIdle();
                break;
            // Records the global recording flag for status 20, then clears the local recording
            // state and stops any ringing playback.
            case 15:
                recordingActive = GlobalQueryManager.getInstance().isRecordingActive();
                if (RecordStatusManager.getInstance().isRecording()) {
                    RecordStatusManager.getInstance().setRecording(false);
                }
                if (SpeechPlaybackManager.getInstance().isRinging()) {
                    SpeechPlaybackManager.getInstance().stopRing();
                }
                break;
            // Releases the window only if a caller asked for removal after TTS.
            case 18:
                LogUtils2.d("SendMsgWindowViewModel", "remove after tts");
                if (removeAfterTts) {
                    floatWindowView.release();
                }
                break;
            // Same conditional release as status 18, then logs when the current card needs
            // recognition and clears both recording flags.
            case 20:
                LogUtils2.d("SendMsgWindowViewModel", "remove after tts");
                if (removeAfterTts) {
                    floatWindowView.release();
                }
                if (!recordingActive) {
                    BaseCardData baseCardData = this.currentCardData;
                    boolean isWakeupText = baseCardData != null? baseCardData.isNeedRecognize() : false;
                    if (isWakeupText) {
                        LogUtils2.d("SendMsgWindowViewModel", "need recognize, not disappear");
                    }
                }
                recordingActive = false;
                if (RecordStatusManager.getInstance().isRecording()) {
                    RecordStatusManager.getInstance().setRecording(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Null data is ignored and the previous card is kept. Non-null data is stored even without
     * cards but bound to the view only when cards exist.
     */
    private void handleDataChange(BaseCardData cardData) {
        LogUtils2.v("SendMsgWindowViewModel","handleDataChange: " + cardData);
        if (cardData == null) {
            LogUtils2.d("SendMsgWindowViewModel", "nowCardData is null, return");
            return;
        }
        currentCardData = cardData;
        if(floatWindowView.hasCards()) {
            floatWindowView.bindCard(currentCardData);
        }
    }

    private void handleCommandStatusChange(int status) {
        commandStatus = status;
        LogUtils2.v("SendMsgWindowViewModel", "handleCommandStatusChange,receiver the command status " + commandStatus);
        if(!floatWindowView.hasCards()) {
            LogUtils2.d("SendMsgWindowViewModel", "the view not attach");
            return;
        }
        EventDispatcher.getInstance().isTimeSceneTaskRunningBg();
        switch (status) {
            // Statuses 3 and 4 only toggle removePending without touching the view.
            case 3:
                removePending = false;
                break;
            case 4:
                removePending = true;
                break;
            // Statuses 5 and 22 release the window immediately.
            case 5:
            case 22:
                LogUtils2.v("SendMsgWindowViewModel","COMMAND_STATUS_REMOVE");
                removePending = true;
                floatWindowView.release();
                break;
            // Releases the window and records in FloatWindowManager that full-screen chat has
            // started.
            case 15:
                if(floatWindowView.hasCards()) {
                    LogUtils2.d("SendMsgWindowViewModel", "NOTIFY_TYPE_START_CHAT_FULL, remove last ask card");
                    removePending = true;
                    floatWindowView.release();
                    FloatWindowManager.getInstance().setStartChatFull(true);
                }
                break;
            // Statuses 24 to 26 scroll to a position equal to the status code, for example 25 to
            // position 25.
            case 24:
            case 25:
            case 26:
                floatWindowView.scrollToPosition(status);
                break;
            default:
                break;
        }
    }

    /**
     * The show state 1 is set through TaskExecutor rather than inline. Calling setRemoveAfterTts
     * before this method has no lasting effect, because the flag is reset to false here.
     */
    public void onWindowViewShow() {
        LogUtils2.d("SendMsgWindowViewModel", "onWindowViewShow");

        TaskExecutor.getInstance().postNormal( () -> notifyFloatWindowShown());

        registerListeners();

        removePending = true;
        removeAfterTts = false;
        if (AppLaunchUtil2.isKeyguardLocked3(AgentApplication.getContext())) {
            // Removing any queued check before posting keeps a single lock-screen poll chain when
            // the window is shown again.
            handler.removeMessages(MSG_CHECK_LOCK_SCREEN);
            handler.sendEmptyMessageDelayed(MSG_CHECK_LOCK_SCREEN, CHECK_LOCK_SCREEN_DELAY_MS);
        }
    }

    private static void notifyFloatWindowShown() {
        FloatWindowManager.getInstance().setWindowShowState(1);
    }

    /**
     * The hidden state 0 is posted through TaskExecutor. Both timer messages are removed, so
     * neither the wake loop nor the lock poll fires after removal.
     */
    public void onWindowViewRemove() {
        LogUtils2.d("SendMsgWindowViewModel", "onWindowViewRemove");

        TaskExecutor.getInstance().postNormal(() -> notifyFloatWindowHidden());

        unregisterListeners();
        removeAfterTts = false;
        handler.removeMessages(MSG_KEEP_SCREEN_WAKE);
        handler.removeMessages(MSG_CHECK_LOCK_SCREEN);
        AmServiceManager.getInstance().setVirtualDisplay(false);
    }

    private static void notifyFloatWindowHidden() {
        FloatWindowManager.getInstance().setWindowShowState(0);
    }

    /**
     * While true, speech statuses 18 and 20 release the window; the flag is reset on both show and
     * remove.
     */
    public void setRemoveAfterTts(boolean removeAfterTts) {
        this.removeAfterTts = removeAfterTts;
    }

}
