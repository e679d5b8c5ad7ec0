package com.vivo.agent.msgreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.Preference;
import android.provider.Settings;

import com.vivo.agent.R;
import com.vivo.agent.testing.BindRealServices;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Job 50, the reply half, in a class of its own (a JVM of its own), apart from the other message
 * tests and the app singletons they leave behind.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReplyListenTest {
    @Rule
    public final BindRealServices systemBindsTheAppsOwnServices = new BindRealServices();

    /**
     * Job 50, the reply half, from the app's start with continuous dialogue on (the settings
     * home's row): once a WeChat message has been read aloud to the worn earphone, the assistant
     * asks whether to reply and listens for the answer (a session streams the microphone to the
     * ASR stand-in).
     */
    @Test
    public void afterAWeChatMessageIsReadAloudTheAssistantAsksWhetherToReplyAndListens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "drive_mode_enabled", 1);
        Settings.System.putInt(app.getContentResolver(), "car_mode_broadcast_enable", 1);
        try (SpeechStart speech = SpeechStart.start()) {
            EngineSettingsMainActivity home = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup().get();
            Preference continuousDialogue = home.findPreference("continuous_dialogue");
            home.onPreferenceChange(continuousDialogue, true);
            ServiceController<MsgBroadcastSwitchService> broadcastSwitch = NotificationMonitorServiceTest.wearEarphone(app);
            speech.asr.answerAfter(16_000).answer("see you there").nlu("{\"sessionId\":\"s-r\",\"sceneList\":[{"
                    + "\"action\":\"social.ask_input_content\",\"executable\":\"0\",\"screenLock\":\"1\","
                    + "\"slot\":{\"content\":\"see you there\"}}]}");
            Robolectric.setupService(NotificationMonitorService.class).onNotificationPosted(NotificationMonitorServiceTest.weChatMessage());

            String ask = "text=" + app.getString(R.string.request_message_reply) + "&";
            NotificationMonitorServiceTest.waitWhileTimePasses(() -> speech.tts.forms.stream().anyMatch(form -> form.startsWith(ask))
                    && speech.asr.audioBytes.get() > 0);
            assertEquals(2, speech.tts.forms.size());
            assertTrue(speech.tts.forms.toString(), speech.tts.forms.get(0).startsWith("text=Message from Alice:See you at six&"));
            assertTrue(speech.tts.forms.toString(), speech.tts.forms.get(1).startsWith(ask));
            assertEquals(1, speech.asr.texts.size());
            assertTrue(speech.asr.audioBytes.get() > 0);
            broadcastSwitch.destroy();
        }
    }
}
