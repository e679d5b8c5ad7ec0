package com.vivo.agent.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.preference.Preference;
import android.provider.Settings;

import com.vivo.agent.R;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.testing.ShadowAudioParameters;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import vivo.contentcatcher.IActivityObserver;

/**
 * Duplex dialogue (a class of its own: SpeechManager reads the device's duplex support
 * once, when the app first uses it).
 */
@RunWith(RobolectricTestRunner.class)
public class DuplexDialogueTest {

    /**
     * From the app's start: on a device that supports duplex, with the "Duplex dialogue" row off, a
     * wake's session ends with its answer; with the row on, it listens in duplex (key_ext_record_type
     * 3: the duplex recorder, vsfpa_open=1, records what the ASR stand-in hears) and, once the
     * answer has been carried out, listens again: the second question is heard and answered too,
     * until a map app coming to the front ends the dialogue, once.
     */
    @Test
    public void withDuplexOnAWakeListensInDuplexAndAgainAfterTheAnswer() throws Exception {
        SystemProperties.set("persist.vivo.jovi.support.duplex", "1");
        try (SpeechStart speech = SpeechStart.start()) {
            EngineSettingsMainActivity home = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup().get();
            Preference row = home.findPreference("continuous_dialogue");
            assertEquals(home.getString(R.string.duplex_dialogue), row.getTitle().toString());
            speech.asr.answerAfter(32_000).answer("use the 12 hour clock").nlu(clock("12"));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            SpeechStart.waitFor(() -> "12".equals(timeFormat()));
            assertEquals("12", timeFormat());
            assertFalse(SmartVoiceManager.getInstance().isRecording());
            assertEquals(1, speech.asr.texts.size());

            home.onPreferenceChange(row, true);
            speech.asr.answer("use the 24 hour clock").nlu(clock("24"));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            SpeechStart.waitFor(() -> "24".equals(timeFormat()));
            assertEquals("24", timeFormat());
            assertTrue(ShadowAudioParameters.set.toString(), ShadowAudioParameters.set.contains("vsfpa_open=1"));
            int heard = speech.asr.audioBytes.get();
            assertTrue(heard >= 32_000);
            // The second question is heard in a second session and answered.
            speech.asr.answer("use the 12 hour clock").nlu(clock("12"));
            SpeechStart.waitFor(() -> "12".equals(timeFormat()));
            assertEquals("12", timeFormat());
            assertTrue(speech.asr.audioBytes.get() >= heard + 32_000);
            // A map app coming to the front (as the framework reports it) ends the dialogue once.
            SpeechStart.waitFor(() -> speech.statuses.lastIndexOf(24) > speech.statuses.lastIndexOf(6));
            IActivityObserver framework = ReflectionHelpers.getField(speech.agent.get(), "mActivityObserver");
            framework.activityResumed(-1, 0, new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Main"));
            SpeechStart.waitFor(() -> speech.statuses.contains(12));
            assertFalse(SpeechManager.getInstance().isDuplexEnabled());
            assertEquals(speech.statuses.toString(), 1, speech.statuses.stream().filter(s -> s == 12).count());
        }
    }

    /**
     * From the app's start, with the "Duplex dialogue" row on: three questions are answered
     * without a new wake; when the user then says nothing (the listen's text is empty), the mini
     * window closes as after a plain no-speech end, within its 6 s and not after the 30 s
     * recognize timer, and the next wake still listens.
     */
    @Test
    public void aDuplexDialogueEndingInSilenceClosesTheMiniWindowAsANoSpeechEnd() throws Exception {
        SystemProperties.set("persist.vivo.jovi.support.duplex", "1");
        try (SpeechStart speech = SpeechStart.start()) {
            EngineSettingsMainActivity home = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup().get();
            home.onPreferenceChange(home.findPreference("continuous_dialogue"), true);
            speech.asr.answerAfter(32_000).answer("use the 24 hour clock").nlu(clock("24"));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            SpeechStart.waitFor(() -> "24".equals(timeFormat()));
            speech.asr.answer("use the 12 hour clock").nlu(clock("12"));
            SpeechStart.waitFor(() -> "12".equals(timeFormat()));
            speech.asr.answer("use the 24 hour clock").nlu(clock("24"));
            SpeechStart.waitFor(() -> "24".equals(timeFormat()));
            int texts = Collections.frequency(speech.statuses, 27);
            speech.asr.answer("").nlu(null);
            SpeechStart.waitFor(() -> Collections.frequency(speech.statuses, 27) > texts);
            assertNotNull(Windows.find(MinFloatWindowView.class));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertNull(Windows.find(MinFloatWindowView.class));

            speech.asr.answer("use the 12 hour clock").nlu(clock("12"));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            SpeechStart.waitFor(() -> "12".equals(timeFormat()));
            assertEquals("12", timeFormat());
        }
    }

    private static String clock(String format) {
        return "{\"sessionId\":\"s-" + format + "\",\"sceneList\":[{\"action\":\"setting.date_format\","
                + "\"executable\":\"0\",\"screenLock\":\"1\",\"slot\":{\"date_format\":\"" + format + "\"}}]}";
    }

    private static String timeFormat() {
        return Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), "time_12_24");
    }
}
