/*
 * Holds the current recording mode and state as strings, starting at mode_normal and state_idle,
 * and turns changes into listener callbacks. Updates are posted to the main thread and stored
 * there. When the value really changes, the previous and next values go to one of two handler
 * chains built in the constructor. Every handler is given this manager as its ModeCallback and
 * StateCallback. Those callback methods fan out to three listener lists, reaching either every
 * listener or only the last one added. Registering a new mode or record listener immediately calls
 * the matching chain again, going from the default value to the current one.
 */
package com.vivo.agent.recordstate;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.base.f.RecordNormalStateListener;
import com.vivo.agent.i.listeners.DictationModeListener;
import com.vivo.agent.i.listeners.NormalModeListener;
import com.vivo.agent.i.modes.DictationToNormalHandler;
import com.vivo.agent.i.modes.ModeChainHandler;
import com.vivo.agent.i.modes.NormalToDictationHandler;
import com.vivo.agent.i.states.DictationIdleHandler;
import com.vivo.agent.i.states.DictationRecordingHandler;
import com.vivo.agent.i.states.DirectToIdleRecordingHandler;
import com.vivo.agent.i.states.IdleBonusHandler;
import com.vivo.agent.i.states.IdleRecordingHandler;
import com.vivo.agent.i.states.ProcessingBonusHandler;
import com.vivo.agent.i.states.ProcessingDirectToIdleHandler;
import com.vivo.agent.i.states.ProcessingIdleHandler;
import com.vivo.agent.i.states.ProcessingRecordingHandler;
import com.vivo.agent.i.states.RecordingBonusHandler;
import com.vivo.agent.i.states.RecordingDirectToIdleHandler;
import com.vivo.agent.i.states.RecordingIdleHandler;
import com.vivo.agent.i.states.RecordingProcessingHandler;
import com.vivo.agent.i.states.StateChainHandler;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class RecordStateManager implements ModeCallback, StateCallback {

    private static final String TAG = "RecordStateEngine";

    /**
     * Current mode; only updateRecordMode assigns it, and updateRecordState and addRecordListener
     * pass it to the state chain along with the transition.
     */
    private String recordMode = "mode_normal";

    /**
     * Current state; updateRecordState sets it, while onRecordStart and onRecordStop reset it to
     * state_idle directly without going through the state chain.
     */
    private String recordState = "state_idle";

    /**
     * Receive onNormalToDictation and onDictationToNormal from onRecordStart and onRecordStop; no
     * exception is caught around these calls.
     */
    private List<NormalModeListener> modeListeners = new ArrayList<>();
    /**
     * Receive the lifecycle calls of dispatchPause through dispatchIdle; each of those calls may
     * throw RemoteException, which the dispatch methods catch per listener.
     */
    private List<RecordNormalStateListener> stateListeners = new ArrayList<>();
    /**
     * Receive only dispatchPrepare and dispatchStart; unlike the other two lists, adding one here
     * triggers no chain call.
     */
    private List<DictationModeListener> recordListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so posted mode and state updates run one at a time in the order
     * they were posted.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ModeChainHandler modeEngine;
    private StateChainHandler stateEngine;

    /**
     * Both chains are built here, before getInstance returns, and every handler receives this
     * instance as its callback.
     */
    private RecordStateManager() {
        modeEngine = initModeChianHandler();
        stateEngine = initStateChainHandler();
    }

    /**
     * Volatile so that the second check in getInstance sees a fully constructed manager written by
     * another thread.
     */
    private static volatile RecordStateManager sInstance;

    public static RecordStateManager getInstance() {
        // The unlocked check avoids locking once the instance exists; the check inside the lock
        // stops two threads that both saw null from each building a manager.
        if (sInstance == null) {
            synchronized (RecordStateManager.class) {
                if (sInstance == null) {
                    sInstance = new RecordStateManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns NormalToDictationHandler as the entry, wrapping DictationToNormalHandler, which
     * receives null as the innermost handler.
     */
    private ModeChainHandler initModeChianHandler() {
        ModeChainHandler dictationToNormalHandler = new DictationToNormalHandler(null, this);
        ModeChainHandler normalToDictationHandler = new NormalToDictationHandler(dictationToNormalHandler, this);
        return normalToDictationHandler;
    }

    /**
     * Nests thirteen state handlers and returns the outermost; DictationIdleHandler, given null,
     * sits at the very bottom of the nesting.
     */
    private StateChainHandler initStateChainHandler() {
        StateChainHandler dictationIdleHandler = new DictationIdleHandler(null, this);

        //初始化流程链条
        IdleRecordingHandler idleRecordingHandler = new IdleRecordingHandler(
                new DirectToIdleRecordingHandler(
                        new IdleBonusHandler(
                                new RecordingBonusHandler(new ProcessingBonusHandler(
                                        new DictationRecordingHandler(
                                                dictationIdleHandler,
                                                this),
                                        this),
                                        this),
                                this),
                        this),
                this);
        // Entry point of the state chain; from here the nesting order is ProcessingRecording,
        // RecordingProcessing, RecordingIdle, RecordingDirectToIdle, ProcessingIdle,
        // ProcessingDirectToIdle, then the idle group built above, ending with DictationRecording
        // and DictationIdle.
        ProcessingRecordingHandler processingRecordingHandler = new ProcessingRecordingHandler(
                new RecordingProcessingHandler(
                        new RecordingIdleHandler(
                                new RecordingDirectToIdleHandler(
                                        new ProcessingIdleHandler(
                                                new ProcessingDirectToIdleHandler(idleRecordingHandler, this),
                                                this),
                                        this),
                                this),
                        this),
                this);

        return processingRecordingHandler;
    }

    /**
     * A newly added listener triggers a mode-chain call from mode_normal to the current mode with
     * flag false, whereas updateRecordMode passes true. Adding a listener that is already present
     * does nothing, with no chain call. This runs on the caller's thread, not the main handler.
     */
    public void addModeListener(NormalModeListener listener) {
        if (!modeListeners.contains(listener)) {
            modeListeners.add(listener);
            modeEngine.handleModeChange("mode_normal", recordMode, false);
        }
    }

    public void removeModeListener(NormalModeListener listener) {
        modeListeners.remove(listener);
    }

    /**
     * A newly added listener triggers a state-chain call from state_idle to the current state
     * under the current mode, with flag false. Duplicates are ignored and cause no call.
     */
    public void addRecordListener(RecordNormalStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);

            stateEngine.handleStateChange(recordMode, "state_idle",
                    recordState, false);
        }
    }

    public void removeRecordListener(RecordNormalStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Only stores the listener; these listeners are reached solely through dispatchPrepare and
     * dispatchStart.
     */
    public void addDictationListener(DictationModeListener listener) {
        if (!recordListeners.contains(listener)) {
            recordListeners.add(listener);
        }
    }

    public void removeDictationListener(DictationModeListener listener) {
        recordListeners.remove(listener);
    }

    /**
     * Only posts the work, so getRecordMode called right after this may still return the old mode
     * until the main thread runs it.
     */
    public void updateRecordMode(String nextMode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils2.debug(TAG, "updateRecordMode nextMode = "
                        + nextMode + " mCurRecordMode = " + recordMode);
                String preMode = recordMode;
                // The field is assigned before the sameness check. An equal value therefore leaves
                // the mode as it was and runs no handler; for example, mode_normal to mode_normal
                // returns here.
                recordMode = nextMode;
                if (isSameValue(preMode, nextMode)) {
                    return;
                }

                modeEngine.handleModeChange(preMode, nextMode, true);
            }
        });
    }

    /**
     * Posts the work; the processing check, the assignment and the chain call all happen later on
     * the main thread, not in the caller.
     */
    public void updateRecordState(String nextState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils2.info(TAG, "updateRecordState state = "
                        + nextState + ", mIsForbidOperation = " + RecordStatusManager.getInstance().isShown() +
                        ", mCurRecordState = " + recordState + ", mCurRecordMode = " + recordMode);
                // Processing is accepted only straight from recording. With recordState at
                // state_idle, a request for state_processing is logged and dropped, and the state
                // stays state_idle.
                if (TextUtils.equals("state_processing", nextState)
                        && !TextUtils.equals("state_recording", recordState)) {
                    LogUtils2.debug(TAG, "check process state fail, forbidden change!");
                    return;
                }

                // Stored before the comparison; a real change then reaches the chain with the
                // current mode, the old and new state, and flag true.
                String preState = recordState;
                recordState = nextState;
                if (isSameValue(preState, nextState)) {
                    return;
                }

                stateEngine.handleStateChange(recordMode, preState, nextState, true);
            }
        });
    }

    /**
     * A null or empty value on either side counts as different, so isSameValue(null, null) returns
     * false and the caller still runs its chain.
     */
    private boolean isSameValue(String preState, String nextState) {
        if (TextUtils.isEmpty(preState) || TextUtils.isEmpty(nextState)) {
            return false;
        }

        return preState.equals(nextState);
    }

    /**
     * Reads the field directly, so it reflects only updates the main thread has already applied.
     */
    public String getRecordMode() {
        return recordMode;
    }

    public String getRecordState() {
        LogUtils2.debug(TAG, "getCurRecordState: " + recordState);
        return recordState;
    }

    /**
     * Reports the RecordStatusManager shown flag under the label mIsForbidOperation, together with
     * the current state and mode.
     */
    @Override
    public String toString() {
        return "mIsForbidOperation = " + RecordStatusManager.getInstance().isShown() +
                ", mCurRecordState = " + recordState +
                ", mCurRecordMode = " + recordMode;
    }

    /**
     * Resets recordState to state_idle without going through updateRecordState, so no state chain
     * runs. It then calls onNormalToDictation on every mode listener, or with false only on the
     * last one added.
     */
    @Override
    public void onRecordStart(boolean isDispatchAll) {
        recordState = "state_idle";

        if (isDispatchAll) {
            for (NormalModeListener listener : modeListeners) {
                listener.onNormalToDictation();
            }
        } else {
            int size = modeListeners.size();
            if (size > 0) {
                modeListeners.get(size - 1).onNormalToDictation();
            }
        }
    }

    /**
     * Mirrors onRecordStart: resets the state to state_idle without the chain and sends
     * onDictationToNormal.
     */
    @Override
    public void onRecordStop(boolean isDispatchAll) {
        recordState = "state_idle";

        if (isDispatchAll) {
            for (NormalModeListener listener : modeListeners) {
                listener.onDictationToNormal();
            }
        } else {
            int size = modeListeners.size();
            if (size > 0) {
                modeListeners.get(size - 1).onDictationToNormal();
            }
        }
    }

    /**
     * Calls onDictationIdleToProcessing on the dictation listeners. With isDispatchAll false only
     * index size - 1, the most recently added listener, is called, and an empty list calls none.
     */
    @Override
    public void dispatchPrepare(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (DictationModeListener listener : recordListeners) {
                listener.onDictationIdleToProcessing();
            }
        } else {
            int size = recordListeners.size();
            if (size > 0) {
                recordListeners.get(size - 1).onDictationIdleToProcessing();
            }
        }
    }

    /**
     * Same pattern as dispatchPrepare, calling onDictationProcessingToIdle instead.
     */
    @Override
    public void dispatchStart(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (DictationModeListener listener : recordListeners) {
                listener.onDictationProcessingToIdle();
            }
        } else {
            int size = recordListeners.size();
            if (size > 0) {
                recordListeners.get(size - 1).onDictationProcessingToIdle();
            }
        }
    }

    /**
     * Calls onRecordPause. Each listener's RemoteException is caught and logged inside the loop,
     * so one failing listener does not stop the rest from being called.
     */
    @Override
    public void dispatchPause(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (RecordNormalStateListener stateListener : stateListeners) {
                try {
                    stateListener.onRecordPause();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        } else {
            // With false only the most recently added state listener is notified; if the list is
            // empty, nothing is called.
            int size = stateListeners.size();
            if (size > 0) {
                RecordNormalStateListener stateListener = stateListeners.get(size - 1);
                try {
                    stateListener.onRecordPause();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        }
    }

    /**
     * Same pattern as dispatchPause, calling onRecordResume.
     */
    @Override
    public void dispatchResume(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (RecordNormalStateListener stateListener : stateListeners) {
                try {
                    stateListener.onRecordResume();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        } else {
            int size = stateListeners.size();
            if (size > 0) {
                RecordNormalStateListener stateListener = stateListeners.get(size - 1);
                try {
                    stateListener.onRecordResume();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        }
    }

    /**
     * Same pattern, calling onRecordStop on the state listeners.
     */
    @Override
    public void dispatchStop(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (RecordNormalStateListener stateListener : stateListeners) {
                try {
                    stateListener.onRecordStop();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        } else {
            int size = stateListeners.size();
            if (size > 0) {
                RecordNormalStateListener stateListener = stateListeners.get(size - 1);
                try {
                    stateListener.onRecordStop();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        }
    }

    /**
     * Same pattern, calling onRecordCancel.
     */
    @Override
    public void dispatchCancel(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (RecordNormalStateListener stateListener : stateListeners) {
                try {
                    stateListener.onRecordCancel();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        } else {
            int size = stateListeners.size();
            if (size > 0) {
                RecordNormalStateListener stateListener = stateListeners.get(size - 1);
                try {
                    stateListener.onRecordCancel();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        }
    }

    /**
     * Same pattern, calling onRecordFinish.
     */
    @Override
    public void dispatchFinish(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (RecordNormalStateListener stateListener : stateListeners) {
                try {
                    stateListener.onRecordFinish();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        } else {
            int size = stateListeners.size();
            if (size > 0) {
                RecordNormalStateListener stateListener = stateListeners.get(size - 1);
                try {
                    stateListener.onRecordFinish();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        }
    }

    /**
     * Same pattern, calling onRecordError.
     */
    @Override
    public void dispatchError(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (RecordNormalStateListener stateListener : stateListeners) {
                try {
                    stateListener.onRecordError();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        } else {
            int size = stateListeners.size();
            if (size > 0) {
                RecordNormalStateListener stateListener = stateListeners.get(size - 1);
                try {
                    stateListener.onRecordError();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        }
    }

    /**
     * Same pattern, calling onRecordReset.
     */
    @Override
    public void dispatchReset(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (RecordNormalStateListener stateListener : stateListeners) {
                try {
                    stateListener.onRecordReset();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        } else {
            int size = stateListeners.size();
            if (size > 0) {
                RecordNormalStateListener stateListener = stateListeners.get(size - 1);
                try {
                    stateListener.onRecordReset();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        }
    }

    /**
     * Same pattern, calling onRecordSuspend.
     */
    @Override
    public void dispatchSuspend(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (RecordNormalStateListener stateListener : stateListeners) {
                try {
                    stateListener.onRecordSuspend();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        } else {
            int size = stateListeners.size();
            if (size > 0) {
                RecordNormalStateListener stateListener = stateListeners.get(size - 1);
                try {
                    stateListener.onRecordSuspend();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        }
    }

    /**
     * Same pattern, calling onRecordRelease.
     */
    @Override
    public void dispatchRelease(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (RecordNormalStateListener stateListener : stateListeners) {
                try {
                    stateListener.onRecordRelease();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        } else {
            int size = stateListeners.size();
            if (size > 0) {
                RecordNormalStateListener stateListener = stateListeners.get(size - 1);
                try {
                    stateListener.onRecordRelease();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        }
    }

    /**
     * Same pattern, calling onRecordDestroy.
     */
    @Override
    public void dispatchDestroy(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (RecordNormalStateListener stateListener : stateListeners) {
                try {
                    stateListener.onRecordDestroy();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        } else {
            int size = stateListeners.size();
            if (size > 0) {
                RecordNormalStateListener stateListener = stateListeners.get(size - 1);
                try {
                    stateListener.onRecordDestroy();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        }
    }

    /**
     * Same pattern, calling onRecordIdle; like the others, it leaves recordState unchanged.
     */
    @Override
    public void dispatchIdle(boolean isDispatchAll) {
        if (isDispatchAll) {
            for (RecordNormalStateListener stateListener : stateListeners) {
                try {
                    stateListener.onRecordIdle();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        } else {
            int size = stateListeners.size();
            if (size > 0) {
                RecordNormalStateListener stateListener = stateListeners.get(size - 1);
                try {
                    stateListener.onRecordIdle();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        }
    }
}
