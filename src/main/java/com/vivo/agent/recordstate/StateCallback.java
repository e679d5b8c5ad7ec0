/*
 * Declares thirteen record-state callbacks, each taking isDispatchAll. In RecordStateManager,
 * dispatchPrepare and dispatchStart notify dictation listeners and the rest notify record state
 * listeners, reaching either all of them or only the last one registered.
 */
package com.vivo.agent.recordstate;

public interface StateCallback {

    void dispatchPrepare(boolean isDispatchAll);

    void dispatchStart(boolean isDispatchAll);

    void dispatchPause(boolean isDispatchAll);

    void dispatchResume(boolean isDispatchAll);

    void dispatchStop(boolean isDispatchAll);

    void dispatchCancel(boolean isDispatchAll);

    void dispatchFinish(boolean isDispatchAll);

    void dispatchError(boolean isDispatchAll);

    void dispatchReset(boolean isDispatchAll);

    void dispatchSuspend(boolean isDispatchAll);

    void dispatchRelease(boolean isDispatchAll);

    void dispatchDestroy(boolean isDispatchAll);

    void dispatchIdle(boolean isDispatchAll);
}
