package com.vivo.agent.base.f;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told of the record state changes in normal mode (RecordStateManager dispatches them). Its users
 * know the callbacks under two sets of names: the dispatch names (onRecordPause...) and the state
 * transitions they stand for (onRecordingToIdle...); each dispatch name hands on to its transition.
 * Pages in other processes subclass {@link Stub}.
 */
public interface RecordNormalStateListener extends IInterface {

    default void onIdleToRecording() {
    }

    default void onIdleToRecordingDirectly() {
    }

    default void onEnterBonus() {
    }

    default void onRecordingToProcessing() {
    }

    default void onRecordingToIdle() {
    }

    default void onRecordingToIdleDirectly() {
    }

    default void onProcessingToRecording() {
    }

    default void onProcessingToIdle() {
    }

    default void onProcessingToIdleDirectly() {
    }

    default void onResetFromRecording() {
    }

    default void onResetFromProcessing() {
    }

    /** processing -> bonus */
    default void onRecordPause() throws RemoteException {
        onResetFromProcessing();
    }

    /** recording -> bonus */
    default void onRecordResume() throws RemoteException {
        onResetFromRecording();
    }

    /** idle -> bonus */
    default void onRecordStop() throws RemoteException {
        onEnterBonus();
    }

    /** idle -> recording, replayed to a listener just added */
    default void onRecordCancel() throws RemoteException {
        onIdleToRecordingDirectly();
    }

    /** idle -> recording */
    default void onRecordFinish() throws RemoteException {
        onIdleToRecording();
    }

    /** processing -> idle, directly */
    default void onRecordError() throws RemoteException {
        onProcessingToIdleDirectly();
    }

    /** processing -> idle */
    default void onRecordReset() throws RemoteException {
        onProcessingToIdle();
    }

    /** recording -> idle, directly */
    default void onRecordSuspend() throws RemoteException {
        onRecordingToIdleDirectly();
    }

    /** recording -> idle */
    default void onRecordRelease() throws RemoteException {
        onRecordingToIdle();
    }

    /** recording -> processing */
    default void onRecordDestroy() throws RemoteException {
        onRecordingToProcessing();
    }

    /** processing -> recording */
    default void onRecordIdle() throws RemoteException {
        onProcessingToRecording();
    }

    // Callbacks that some pages implement under speech-status names; nothing dispatches them here.
    default void onRecordStart() {
    }

    default void onRecordEnd() {
    }

    default void onRecordTimeout() {
    }

    default void onRecordRestart() {
    }

    default void onSpeakStart() {
    }

    default void onSpeakEnd() {
    }

    default void onSpeechStart() {
    }

    default void onProcessingStart() {
    }

    default void onProcessingEnd() {
    }

    default void onFinalResult() {
    }

    default void onPartialResult() {
    }

    default void onStateReset() {
    }

    default void onVolumeChanged() {
    }

    default void onRecordEvent1() {
    }

    default void onRecordEvent2() {
    }

    default void onRecordEvent3() {
    }

    default void onRecordEvent4() {
    }

    default void onRecordEvent5() {
    }

    default void onRecordEvent6() {
    }

    default void onRecordEvent7() {
    }

    default void onRecordEvent8() {
    }

    default void onRecordEvent9() {
    }

    default void onRecordEvent10() {
    }

    default void onRecordEvent11() {
    }

    abstract class Stub extends Binder implements RecordNormalStateListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
