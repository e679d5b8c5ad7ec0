package com.vivo.agent.recordstate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.base.f.RecordNormalStateListener;
import com.vivo.agent.i.listeners.DictationModeListener;
import com.vivo.agent.i.listeners.NormalModeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The record button's state machine: which transition each listener hears. */
@RunWith(RobolectricTestRunner.class)
public class RecordStateManagerTest {

    private final List<String> heard = new ArrayList<>();

    private final RecordNormalStateListener stateListener = new RecordNormalStateListener.Stub() {
        @Override
        public void onIdleToRecording() {
            heard.add("idle2recording");
        }

        @Override
        public void onIdleToRecordingDirectly() {
            heard.add("idle2recordingDirectly");
        }

        @Override
        public void onRecordingToProcessing() {
            heard.add("recording2processing");
        }

        @Override
        public void onProcessingToIdle() {
            heard.add("processing2idle");
        }

        @Override
        public void onEnterBonus() {
            heard.add("bonus");
        }
    };

    private final NormalModeListener modeListener = new NormalModeListener() {
        @Override
        public void onNormalToDictation() {
            heard.add("normal2dictation");
        }

        @Override
        public void onDictationToNormal() {
            heard.add("dictation2normal");
        }
    };

    private final DictationModeListener dictationListener = new DictationModeListener() {
        @Override
        public void onDictationIdleToProcessing() {
            heard.add("dictationRecording");
        }

        @Override
        public void onDictationProcessingToIdle() {
            heard.add("dictationIdle");
        }
    };

    private void update(String state) {
        RecordStateManager.getInstance().updateRecordState(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void mode(String mode) {
        RecordStateManager.getInstance().updateRecordMode(mode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void transitionsReachTheirListeners() {
        RecordStateManager manager = RecordStateManager.getInstance();
        RecordStatusManager.getInstance().setShown(false);
        manager.addRecordListener(stateListener);
        manager.addModeListener(modeListener);
        manager.addDictationListener(dictationListener);
        try {
            update("state_recording");
            update("state_processing");
            update("state_idle");
            update("state_bonus");
            update("state_idle");
            assertEquals(List.of("idle2recording", "recording2processing", "processing2idle", "bonus"), heard);

            // Processing is accepted only straight after recording.
            heard.clear();
            update("state_processing");
            assertEquals("state_idle", manager.getRecordState());
            assertEquals(List.of(), heard);

            // In dictation mode the dictation listener hears the record state.
            mode("mode_dictation");
            update("state_recording");
            update("state_idle");
            mode("mode_normal");
            assertEquals(List.of("normal2dictation", "dictationRecording", "dictationIdle", "dictation2normal"), heard);

            // A state listener added while recording catches up without the animation.
            update("state_recording");
            RecordNormalStateListener late = stateListener;
            manager.removeRecordListener(late);
            heard.clear();
            manager.addRecordListener(late);
            assertEquals(List.of("idle2recordingDirectly"), heard);
        } finally {
            update("state_idle");
            manager.removeRecordListener(stateListener);
            manager.removeModeListener(modeListener);
            manager.removeDictationListener(dictationListener);
        }
    }
}
