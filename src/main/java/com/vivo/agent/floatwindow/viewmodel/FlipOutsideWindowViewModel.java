/*
 * Drives the outside float window from voice-service events. Three listeners, registered in
 * onWindowViewShow, post speech status, card data and command status to a main-looper handler,
 * which passes each one to a handler method that updates the view, the flags and the timers. Two
 * hide paths run side by side: Rx disposables scheduled by onDisappearScheduled, and a
 * java.util.Timer started by onTimerStarted; clearAllTimers cancels both. hideFlag and
 * lockModeHideFlag block the delayed collapse and make the next show or recognition reset the
 * cards. onWindowViewShow and onWindowViewRemove must be called in pairs, since they add and
 * remove the listeners, the disappear-engine registration and the self-repeating wake and
 * lock-check messages.
 */
package com.vivo.agent.floatwindow.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.base.f.OnCommandStatusChangeListener;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.report.CardDataNotifier;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.floatwindow.disappear.DisappearListener;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.base.FloatWindowListener;
import com.vivo.agent.floatwindow.view.floatwindows.FlipOutSideWindowView;
import com.vivo.agent.globalquery.GlobalQueryManager;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.location.LocationUtil;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ContactsChooseCardData;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.msgreply.MessageReplyManager;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.service.AmServiceManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.SpeechPlaybackManager;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Acts as a DisappearListener so MinFloatDisappearEngine can reach the four scheduling callbacks
 * below, once onWindowViewShow registers this instance.
 */
public class FlipOutsideWindowViewModel implements DisappearListener {
    private static final String TAG = "FlipOutsideWindowViewModel";
    /**
     * Pending delayed collapse tasks from onDisappearScheduled; it is a copy-on-write list, so the
     * loop in onDisappearCancelled cannot throw ConcurrentModificationException if a task is added
     * during it.
     */
    private final List<Disposable> disposables;
    private FloatWindowListener floatWindowView;
    private MessageHandler handler;
    /**
     * Single-shot hide timer; at most one is live, because onTimerStarted calls cancelTimer before
     * it creates a new one.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The last received statuses are stored before the isEmpty check, so they also record events
     * that are dropped; both are -1 until the first event.
     */
    private int commandStatus = -1;
    private int speechStatus = -1;
    /**
     * When true and keepRecognize is false, speech status 18 schedules the collapse; set by a
     * plain show and by command statuses 4, 5, 15 and 22, cleared by status 3 or by a show with a
     * hide flag set.
     */
    private boolean removeFlag = false;
    /**
     * Kept even when the card is not added to the view; status 20 reads isNeedRecognize from it,
     * and onTimerStarted refuses the timer while it is a select or contacts-choose card.
     */
    private BaseCardData nowCardData = null;
    /**
     * Counts wake-ups made while the view is not VISIBLE; the wake loop stops once this passes 10.
     */
    private int wakeUpCount = 0;
    private final int MSG_KEEP_WAKE_UP = 1000;
    private final int MSG_LOCK_CHECK = 1001;
    /**
     * Taken from GlobalQueryManager at speech status 15; while true, statuses 18 and 20 skip
     * scheduling the collapse, and both of them reset it.
     */
    private boolean keepRecognize;
    private final int MSG_COMMAND_STATUS = 2000;
    private final int MSG_SPEECH_STATUS = 2001;
    private final int MSG_SPEECH_DATA = 2002;
    private final int LOCK_CHECK_DELAY = 1000;//1s
    private final int WAKE_UP_DELAY = 5000;//5s
    /**
     * Delay in ms that statuses 18 and 20 pass to onDisappearScheduled; -1 means none, and
     * onDisappearScheduled ignores negative delays.
     */
    private int waitDisappearTime = -1;
    // set by command status 7 or 11, cleared when the window is shown again or a command starts
    private boolean hideFlag = false;
    // set by command status 8, cleared by status 9 or stopTimer source 103
    private boolean lockModeHideFlag = false;
    private boolean flipHangOn = false;

    /**
     * The handler is bound to the main looper, so every listener event is handled on the main
     * thread whichever thread calls the listener.
     */
    public FlipOutsideWindowViewModel(FloatWindowListener floatWindowView) {
        this.disposables = new CopyOnWriteArrayList<>();
        this.floatWindowView = floatWindowView;
        handler = new MessageHandler(this);
    }

    public void setWakeUpCount(int wakeUpCount) {
        this.wakeUpCount = wakeUpCount;
    }

    /**
     * Holds the view model weakly, so the self-repeating delayed messages (wake every 5 s, lock
     * check every 1 s) do not keep it alive; once it is collected, messages are dropped.
     */
    private static class MessageHandler extends Handler {
        WeakReference<FlipOutsideWindowViewModel> ownerRef;

        public MessageHandler(FlipOutsideWindowViewModel viewModel) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<>(viewModel);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FlipOutsideWindowViewModel sendMsgWindowViewModel = ownerRef.get();
            if (sendMsgWindowViewModel == null) {
                LogUtils2.debug(TAG, "MyHandler sendMsgWindowViewModel is null");
                return;
            }
            sendMsgWindowViewModel.dispatchMessage(msg);
        }
    }

    /**
     * Called from onWindowViewShow on each show; removeSpeechListener in onWindowViewRemove is the
     * matching removal.
     */
    public void initSpeechListener() {
        LogUtils2.verbose(TAG, "initSpeechChangListener");
        AgentServiceManager.getInstance().addSpeechStatusListener(speechStatusListener);
        AgentServiceManager.getInstance().addCardDataListener(speechDataListener);
        EventDispatcher.getInstance().addOnCommandStatusChangeListener(commandStatusListener);
    }

    public void removeSpeechListener() {
        LogUtils2.verbose(TAG, "removSpeechChangeListener");
        AgentServiceManager.getInstance().removeCardDataListener(speechDataListener);
        AgentServiceManager.getInstance().removeSpeechStatusListener(speechStatusListener);
        EventDispatcher.getInstance().removeOnCommandStatusChangeListener(commandStatusListener);
    }

    /**
     * A status is posted only when isEmpty() is true, except status 8, which is always posted;
     * handleSpeechStatusChange still drops it when isEmpty() is false, but speechStatus records
     * it. The event value travels in arg2, where case 7 reads it as an error code.
     */
    private OnSpeechStatusChangeListener speechStatusListener = new OnSpeechStatusChangeListener.Stub() {
        @Override
        public void onStatusChangeListener(SpeechStatusEvent speechStatusEvent) {
            int status = speechStatusEvent.getStatus();
            if (floatWindowView.isEmpty() || status == 8) {
                LogUtils2.debug(TAG, "Speech status change status: " + status);
                Message message = handler.obtainMessage(MSG_SPEECH_STATUS);
                message.arg1 = status;
                message.arg2 = speechStatusEvent.getValue();
                message.sendToTarget();
            } else {
                LogUtils2.debug(TAG, "is not attached, do not change status: " + status);
            }
        }
    };

    /**
     * Posts the card only when isEmpty() is true; otherwise the card is not stored in nowCardData
     * either.
     */
    private CardDataNotifier speechDataListener = new CardDataNotifier.CardDataChangeListener() {
        @Override
        public void onDataChangeListener(BaseCardData obj) {
            if (floatWindowView.isEmpty()) {
                LogUtils2.debug(TAG, "Speech data change data: " + obj);
                Message message = handler.obtainMessage(MSG_SPEECH_DATA);
                message.obj = obj;
                message.sendToTarget();
            } else {
                LogUtils2.debug(TAG, "is in chat full, do not change Speech data: " + obj);
            }
        }
    };

    /**
     * Posts every command status without filtering; handleCommandStatusChange records it and then
     * checks isEmpty().
     */
    private OnCommandStatusChangeListener commandStatusListener = new OnCommandStatusChangeListener.Stub() {
        @Override
        public void onCommandStatus(int status) {
            LogUtils2.debug(TAG, "command status change status: " + status);
            Message message = handler.obtainMessage(MSG_COMMAND_STATUS);
            message.arg1 = status;
            message.sendToTarget();
        }
    };

    /**
     * Called by MessageHandler on the main thread; routes each message code to its handler.
     */
    public void dispatchMessage(Message message) {
        if (message == null) {
            LogUtils2.debug(TAG, "msg is null, do not handle");
            return;
        }
        // Wake loop: it re-posts itself every 5 s while isEmpty() is true and the view is a
        // FlipOutSideWindowView, and any other view type ends it. Only ticks where the view is not
        // VISIBLE raise wakeUpCount, so after 11 such wakes the count is 11 and the next hidden
        // tick returns without re-posting.
        if (message.what == MSG_KEEP_WAKE_UP) {
            if (floatWindowView.isEmpty()) {
                if (floatWindowView instanceof FlipOutSideWindowView) {
                    if (((FlipOutSideWindowView) floatWindowView).getVisibility() != View.VISIBLE) {
                        if (wakeUpCount > 10) {
                            return;
                        }
                        wakeUpCount++;
                    }
                    LogUtils2.info(TAG, "keepScreenWakeUp");
                    AppLaunchUtil2.wakeScreenAt(AgentApplication.getContext(), SystemClock.uptimeMillis());
                    handler.sendEmptyMessageDelayed(MSG_KEEP_WAKE_UP, WAKE_UP_DELAY);
                }
            }
        } else if (message.what == MSG_LOCK_CHECK) {
            checkLockScreen();
        } else if (message.what == MSG_COMMAND_STATUS) {
            handleCommandStatusChange(message.arg1);
        } else if (message.what == MSG_SPEECH_STATUS) {
            handleSpeechStatusChange(message);
        } else if (message.what == MSG_SPEECH_DATA) {
            handleDataChange((BaseCardData) message.obj);
        }
    }

    /**
     * Polls every second while isEmpty() is true and collapses the window when the screen is not
     * interactive and nothing is speaking. The poll keeps re-posting after a collapse until
     * isEmpty() turns false or onWindowViewRemove removes the message.
     */
    private void checkLockScreen() {
        if (floatWindowView.isEmpty()) {
            PowerManager pm = (PowerManager) AgentApplication.getContext().getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                LogUtils2.debug(TAG, "the lockScreen status is " + pm.isInteractive());
            }
            boolean isSpeaking = SmartVoiceManager.getInstance().isSpeaking();
            if (pm != null && !pm.isInteractive() && !isSpeaking) {
                LogUtils2.debug(TAG, "remove window when lock screen");
                floatWindowView.setExpanded(false, true);
            }
            handler.sendEmptyMessageDelayed(MSG_LOCK_CHECK, LOCK_CHECK_DELAY);
        }
    }

    private void handleSpeechStatusChange(Message message) {
        speechStatus = message.arg1;
        if (!floatWindowView.isEmpty()) {
            LogUtils2.warn(TAG, "minfloat not attach, do not handleSpeechStatusChange: " + speechStatus);
            return;
        }
        LogUtils2.verbose(TAG, "handleSpeechStatusChange " + speechStatus);
        switch (speechStatus) {
            // Recognition started: both timer kinds are cleared so that a pending collapse cannot
            // hide the window mid-recognition.
            case 1:
                LogUtils2.verbose(TAG, "STATUS_RECOGNIZE_START");
                clearAllTimers();
                floatWindowView.setStatus(1);
                break;
            case 4:
                floatWindowView.setStatus(4);
                break;
            // End of TTS: the collapse uses waitDisappearTime, so with the default -1 nothing is
            // scheduled. It is skipped while keepRecognize is true or the last card needs
            // recognition.
            case 20:
                LogUtils2.debug(TAG, "remove after tts");
                setFlipHangOn(false);
                MinFloatDisappearEngine.getInstance().disappearAfterTTS2();
                if (!keepRecognize) {
                    if (nowCardData != null && nowCardData.isNeedRecognize()) {
                        LogUtils2.debug(TAG, "need recognize, not disappear");
                    } else {
                        onDisappearScheduled(waitDisappearTime, false);
                    }
                }
                keepRecognize = false;
                if (RecordStatusManager.getInstance().isWaiting()) {
                    RecordStatusManager.getInstance().setFinished(false);
                }
                break;
            case 1003:
                floatWindowView.setExpanded(false, true);
                break;
            case 8:
                floatWindowView.setStatus(8);
                break;
            case 22:
                floatWindowView.setVisible(true);
                break;
            // Without continuous dialogue, the listed error codes collapse the window at once;
            // every case 7 then starts a 6000 ms timer with reason 3, which passes
            // onTimerStarted's reason ≤ 4 check.
            case 7:
                int errorCode = message.arg2;
                LogUtils2.debug(TAG, "STATUS_RECOGNIZE_ERROR_DONT_SPEAK status:" + speechStatus + " code:" + errorCode);
                if (!SpeechManager.getInstance().isContinuousDialogueEnabled()) {
                    if (errorCode == 30206
                            || errorCode == 30200
                            || errorCode == 30214
                            || errorCode == 30213
                            || errorCode == 70000) {
                        floatWindowView.setExpanded(false, true);
                    }
                }
                onTimerStarted(6000, 3, false);
                floatWindowView.setStatus(7);
                break;
            // These statuses return the service to direct idle and start the same 6000 ms, reason
            // 3 hide timer.
            case 10:
            case 11:
            case 23:
                AgentServiceManager.getInstance().enterDirectIdle();
                onTimerStarted(6000, 3, false);
                break;
            case 31:
                RecordStatusManager.getInstance().setWaiting(false);
                break;
            // A new pass: if a command hid the window, the engine timer is stopped with source 106
            // and the view is reset. hideFlag is cleared here, but lockModeHideFlag stays until
            // command status 9, a show or stop source 103.
            case 15:
                keepRecognize = GlobalQueryManager.getInstance().isWaitRecording();
                if (RecordStatusManager.getInstance().isWaiting()) {
                    RecordStatusManager.getInstance().setFinished(false);
                }
                if (SpeechPlaybackManager.getInstance().isRinging()) {
                    SpeechPlaybackManager.getInstance().stopRing();
                }
                if (hideFlag || lockModeHideFlag) {
                    MinFloatDisappearEngine.getInstance().stopTimer(106);
                    floatWindowView.reset();
                }
                hideFlag = false;
                break;
            // Collapses only when removeFlag is set, keepRecognize is false and neither duplex nor
            // continuous dialogue is on; even then a waitDisappearTime of -1 schedules nothing.
            case 18:
                LogUtils2.debug(TAG, "remove after tts keepRecognize: " + keepRecognize + ", " +
                        "mRemoveFlag: " + removeFlag + "," + "mHideFlag:" + hideFlag + ",mLockModeHideFlag:" + lockModeHideFlag);
                setFlipHangOn(false);
                if (!keepRecognize && removeFlag) {
                    if (!SpeechManager.getInstance().isDuplexEnabled() && !SpeechManager.getInstance().isContinuousDialogueEnabled()) {
                        onDisappearScheduled(waitDisappearTime, false);
                    }
                }
                if (hideFlag || lockModeHideFlag) {
                    MinFloatDisappearEngine.getInstance().stopTimer(106);
                    floatWindowView.reset();
                }
                // Both flags are cleared after every status 18, whichever branch ran.
                hideFlag = keepRecognize = false;
                break;
        }
    }

    /**
     * A null card is ignored and the previous nowCardData kept; otherwise the card is stored
     * first, then added to the view only while isEmpty() is true.
     */
    private void handleDataChange(BaseCardData baseCardData) {
        LogUtils2.verbose(TAG, "handleDataChange: " + baseCardData);
        if (baseCardData == null) {
            LogUtils2.debug(TAG, "nowCardData is null, return");
            return;
        }
        nowCardData = baseCardData;
        if (floatWindowView.isEmpty()) {
            floatWindowView.addCard(baseCardData);
        }
    }

    /**
     * commandStatus is recorded before the isEmpty() check, so a dropped status still overwrites
     * it.
     */
    private void handleCommandStatusChange(int status) {
        commandStatus = status;
        LogUtils2.verbose(TAG, "handleCommandStatusChange,receiver the command status " + commandStatus);
        if (!floatWindowView.isEmpty()) {
            LogUtils2.debug(TAG, "the view not attach");
            return;
        }
        switch (status) {
            // Marks removal so that a later status 18 may collapse, and collapses the window now.
            case 5:
            case 22:
                LogUtils2.debug(TAG, "COMMAND_STATUS_REMOVE");
                setRemoveFlag(true);
                floatWindowView.setExpanded(false, true);
                break;
            // Marks a command-driven hide: onDisappearTimeout then refuses to collapse, and the
            // next show or speech status 15/18 resets the view.
            case 7:
            case 11:
                hideFlag = true;
                if (floatWindowView != null && floatWindowView.isEmpty()) {
                    floatWindowView.reset();
                }
                break;
            case 8:
                lockModeHideFlag = true;
                break;
            case 9:
                lockModeHideFlag = false;
                break;
            // Command start: cards left by a hide are cleared, and removeFlag is reset so status
            // 18 will not collapse this turn.
            case 3:
                setRemoveFlag(false);
                if (floatWindowView.isEmpty()) {
                    if (hideFlag) {
                        floatWindowView.clearCards();
                    }
                }
                hideFlag = false;
                break;
            case 2:
            case 23:
                floatWindowView.setStatus(status);
                break;
            // Collapses the window before the full chat starts and tells FloatWindowManager it has
            // started.
            case 15:
                if (floatWindowView.isEmpty()) {
                    LogUtils2.debug(TAG, "NOTIFY_TYPE_START_CHAT_FULL, remove last ask card");
                    setRemoveFlag(true);
                    floatWindowView.setExpanded(false, true);
                    FloatWindowManager.getInstance().setChatFullStarted(true);
                }
                break;
            // Only marks removal; the collapse itself waits for speech status 18.
            case 4:
                LogUtils2.debug(TAG, "NOTIFY_TYPE_END");
                setRemoveFlag(true);
                break;
            case 34:
                if (floatWindowView != null && floatWindowView.isEmpty()) {
                    floatWindowView.reset();
                }
                break;
            case 31:
                floatWindowView.setStatus(31);
                break;
            case 32:
                floatWindowView.setStatus(32);
                break;
            case 33:
                floatWindowView.setStatus(33);
                break;
            default:
                break;
        }
    }

    public void setRemoveFlag(boolean removeFlag) {
        this.removeFlag = removeFlag;
        LogUtils2.debug(TAG, "setRemoveFlag " + this.removeFlag);
    }

    public boolean isFlipHangOn() {
        return flipHangOn;
    }

    public void setFlipHangOn(boolean flipHangOn) {
        LogUtils2.debug(TAG, "setFlipHangOnBroadCast: " + flipHangOn);
        this.flipHangOn = flipHangOn;
    }

    /**
     * -1 means no pending after-TTS delay; set by onDisappearScheduled and onTimerStarted when
     * afterTts is true, and read by speech statuses 18 and 20.
     */
    public void setWaitDisappearTime(int changeTime) {
        LogUtils2.debug(TAG, "waitDisappearTime: " + changeTime);
        waitDisappearTime = changeTime;
    }

    /**
     * Order matters: the hide flags decide the card and removeFlag handling before they are
     * cleared. With a flag set and isEmpty() true, cards are cleared and removeFlag is false;
     * otherwise removeFlag is true. Then the listeners and the disappear listener are registered,
     * and the after-TTS delay is reset to -1.
     */
    public void onWindowViewShow() {
        LogUtils2.debug(TAG, "onWindowViewShow");
        AgentServiceManager.getInstance().startAgentSession();
        if ((hideFlag || lockModeHideFlag) && floatWindowView != null && floatWindowView.isEmpty()) {
            floatWindowView.clearCards();
            setRemoveFlag(false);
        } else {
            setRemoveFlag(true);
        }
        hideFlag = false;
        lockModeHideFlag = false;
        flipHangOn = false;
        initSpeechListener();
        MinFloatDisappearEngine.getInstance().addDisappearListener(this);
        setWaitDisappearTime(-1);
        //if current is lock mode, keep screen wake up
        if (AppLaunchUtil2.isKeyguardLocked3(AgentApplication.getContext())) {
            //add wake check
            wakeUpCount = 0;
            // Removing before sending keeps only one chain of each message if a show repeats; the
            // wake runs at once, the lock check after 1 s.
            handler.removeMessages(MSG_KEEP_WAKE_UP);
            handler.sendEmptyMessage(MSG_KEEP_WAKE_UP);
            handler.removeMessages(MSG_LOCK_CHECK);
            handler.sendEmptyMessageDelayed(MSG_LOCK_CHECK, LOCK_CHECK_DELAY);
        }
        // The location work is posted to TaskExecutor instead of running inline in the show.
        TaskExecutor.getInstance().postNormal(() -> startLocationOnShow());
    }

    /**
     * Marks the float window state as 1, and starts location only when updateInstructionDialog
     * returns true and location permission is held.
     */
    private static void startLocationOnShow() {
        FloatWindowManager.getInstance().setFloatWindowState(1);
        if (AppSettings.getInstance().updateInstructionDialog()
                && PermissionRequester.hasLocationPermission()) {
            LocationUtil.getInstance().startLocation();
        }
    }

    /**
     * Undoes onWindowViewShow: the session, listeners, both timer kinds, the disappear
     * registration and both self-repeating messages are all stopped.
     */
    public void onWindowViewRemove() {
        LogUtils2.debug(TAG, "onWindowViewRemove");
        TaskExecutor.getInstance().postNormal(() -> stopLocationOnRemove());
        AgentServiceManager.getInstance().stopAgentSession();
        removeSpeechListener();
        clearAllTimers();
        MinFloatDisappearEngine.getInstance().removeDisappearListener(this);

        handler.removeMessages(MSG_KEEP_WAKE_UP);
        handler.removeMessages(MSG_LOCK_CHECK);
        //reset virtual display
        AmServiceManager.getInstance().setVirtualDisplay(false);
    }

    /**
     * Sets the float window state back to 0, the counterpart of the 1 set in startLocationOnShow.
     */
    private static void stopLocationOnRemove() {
        FloatWindowManager.getInstance().setFloatWindowState(0);
    }

    @Override
    public void onDisappearScheduled(int delayMillis, boolean afterTts) {
        LogUtils2.error(TAG, "disappearMinFloatWindow ms: " + delayMillis + ", afterTTS: " + afterTts);
        if (!floatWindowView.isEmpty() || delayMillis < 0) {
            LogUtils2.debug(TAG, "is not attached or ms < 0, do not handle disappearMinFloatWindow");
        } else if (afterTts) {
            if (!MessageReplyManager.getInstance().isMessageEmpty()) {
                setWaitDisappearTime(-1);
            } else {
                waitDisappearTime++;
                LogUtils2.debug(TAG, "add waitDisappearTime: " + waitDisappearTime);
                setWaitDisappearTime(delayMillis);
            }
        } else {
            Disposable disposable = TaskExecutor.getInstance().scheduleOnMainDelayed(this::onDisappearTimeout, delayMillis, TimeUnit.MILLISECONDS);
            disposables.add(disposable);
        }
    }

    /**
     * A hide flag set while the task waited makes the timeout do nothing.
     */
    private void onDisappearTimeout() {
        LogUtils2.debug(TAG, "disappearMinFloatWindow disposable time finish");
        if (hideFlag || lockModeHideFlag) {
            return;
        }
        floatWindowView.setExpanded(false, false);
    }

    @Override
    public void onTimerStarted(int delayMillis, int reason, boolean afterTts) {
        LogUtils2.error(TAG, "startTimer ms: " + delayMillis + ", source: " + reason + ", startAfterTTS: " + afterTts);
        boolean isLastCardSpecial = nowCardData instanceof SelectCardData
                || nowCardData instanceof ContactsChooseCardData;
        if (!(!floatWindowView.isEmpty() || reason > 4 || isLastCardSpecial)) {
            if (afterTts) {
                setWaitDisappearTime(delayMillis);
            } else {
                cancelTimer();
                timer = new Timer();
                timerTask = new HideTimerTask();
                timer.schedule(timerTask, delayMillis);
            }
        } else if (reason != 1 && afterTts) {
            if (!ExecutorStatus.getInstance().isVoiceBroadcastClosed()) {
                setWaitDisappearTime(delayMillis);
            }
        }
    }

    @Override
    public void onTimerStopped(int reason) {
        LogUtils2.error(TAG, "stopTimer source: " + reason);
        if (floatWindowView.isEmpty()) {
            if (reason == 103) {
                lockModeHideFlag = false;
            }
            cancelTimer();
        }
    }

    @Override
    public void onDisappearCancelled() {
        LogUtils2.error(TAG, "clearTimer");
        setWaitDisappearTime(-1);
        // 先全部关闭定时任务
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        disposables.clear();
    }

    /**
     * Timer.cancel drops its scheduled task; both fields are nulled so that HideTimerTask's
     * identity check and the next onTimerStarted start clean.
     */
    private void cancelTimer() {
        LogUtils2.error(TAG, "cancelTimer");
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer = null;
        timerTask = null;
    }

    /**
     * Cancels both hide paths, the Rx disposables and the Timer.
     */
    private void clearAllTimers() {
        onDisappearCancelled();
        cancelTimer();
    }

    /**
     * run executes on the Timer's background thread, so the check moves to the main thread, where
     * the view and the flags are used.
     */
    private class HideTimerTask extends TimerTask {
        @Override
        public void run() {
            LogUtils2.debug(TAG, "Time finish, need remove");
            TaskExecutor.getInstance().scheduleOnMain(this::checkAndRemove);
        }

        private void checkAndRemove() {
            if (floatWindowView.isEmpty()) {
                LogUtils2.debug(TAG, "Time finish, need remove,"
                        + "SmartVoiceManager.getInstance().ttsIsPlaying() " + SmartVoiceManager.getInstance().isAgentRunning()
                        + ",SmartVoiceManager.getInstance().isOnRecording() " + SmartVoiceManager.getInstance().isRecording()
                        + ",RecordStateEngine.getInstance().getCurRecordState() " + RecordStateManager.getInstance().getRecordState());
                // While the agent is running or recording, the engine is asked for another 6000 ms
                // countdown with reason 4 instead of collapsing.
                if (SmartVoiceManager.getInstance().isAgentRunning()
                        || SmartVoiceManager.getInstance().isRecording()
                        || "state_recording".equals(RecordStateManager.getInstance().getRecordState())) {
                    //倒计时循环
                    MinFloatDisappearEngine.getInstance().startTimer(6000, 4, false);
                } else {
                    LogUtils2.debug(TAG, "no tts no record, remove");
                    floatWindowView.setExpanded(false, true);
                }
            }

            // Only this task's own Timer is cancelled and dereferenced here.
            if (timerTask == HideTimerTask.this) {
                // If onTimerStarted made a newer timer before this main-thread check ran,
                // timerTask now points to it and that timer keeps running.
                cancelTimer();
            }
        }

        @Override
        public boolean cancel() {
            return super.cancel();
        }
    }
}
