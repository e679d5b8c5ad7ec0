package com.vivo.agent.msgreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.testing.AppPages;
import com.vivo.agent.testing.BindRealServices;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;
import com.vivo.agent.view.custom.BaseSelectCardView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import standin.NluService;

/**
 * The reply half, in a class of its own (a JVM of its own), apart from the other message
 * tests and the app singletons they leave behind.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReplyListenTest {
    @Rule
    public final BindRealServices systemBindsTheAppsOwnServices = new BindRealServices();

    /**
     * The reply half, from the app's start with continuous dialogue on (the settings
     * home's row): once a WeChat message has been read aloud to the worn earphone, the assistant
     * asks whether to reply and listens for the answer (a session streams the microphone to the
     * ASR stand-in); the spoken reply shows on its confirm card, whose Send goes to the NLU as the
     * card's confirm; the answer's script types and sends it in WeChat. After "Reply sent" the
     * message is done with: Alice's next message is read aloud, not the reply question again.
     */
    @Test
    public void afterAWeChatMessageIsReadAloudTheSpokenReplyIsSentFromItsConfirmCardAndTheNextMessageIsRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NluService nlu = TypedQueries.bindNlu();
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

            NotificationMonitorServiceTest.waitWhileTimePasses(() -> replyCard() != null);
            BaseSelectCardView card = replyCard();
            assertNotNull("no confirm card", card);
            assertEquals("see you there", ((TextView) card.findViewById(R.id.select_content)).getText().toString());
            assertEquals(app.getString(R.string.msg_reenter), ((Button) card.findViewById(R.id.all_cancel)).getText().toString());
            Button send = card.findViewById(R.id.confirm);
            assertEquals(app.getString(R.string.msg_send_confirm_positive), send.getText().toString());
            AppPages.inputAndButton("com.tencent.mm", "Send"); // WeChat's chat page
            String script = "{\"id\":\"mmreply\",\"intent\":\"social.reply\",\"appPkg\":\"com.tencent.mm\",\"appV\":1,"
                    + "\"actionList\":[{\"actionName\":\"type\",\"actionType\":\"SIMULATE\",\"appPkg\":\"com.tencent.mm\","
                    + "\"accessibilityNode\":{\"viewId\":\"com.tencent.mm:id/input\",\"simulateType\":\"INPUT\",\"inputSlot\":\"content\"}},"
                    + "{\"actionName\":\"send\",\"actionType\":\"SIMULATE\",\"appPkg\":\"com.tencent.mm\","
                    + "\"accessibilityNode\":{\"text\":\"Send\",\"simulateType\":\"CLICK\"},"
                    + "\"actionInteraction\":{\"tts\":\"Reply sent\",\"type\":\"TTS\"}}]}";
            JSONObject slot = new JSONObject().put("script_data", script).put("app_version_code", "1").put("content", "see you there");
            nlu.answer(app.getString(R.string.msg_send_confirm_positive), "{\"sessionId\":\"s-r\",\"sceneList\":[{"
                    + "\"action\":\"social.reply\",\"executable\":\"0\",\"screenLock\":\"1\",\"slot\":" + slot + "}]}");
            send.performClick();
            NotificationMonitorServiceTest.waitWhileTimePasses(() -> !nlu.getQueries().isEmpty());
            assertEquals(app.getString(R.string.msg_send_confirm_positive), nlu.getQueries().get(0));

            List<String> forms = speech.tts.forms;
            NotificationMonitorServiceTest.waitWhileTimePasses(() -> forms.stream().anyMatch(form -> form.startsWith("text=Reply sent&")));
            Robolectric.setupService(NotificationMonitorService.class).onNotificationPosted(NotificationMonitorServiceTest.weChatMessage("On my way"));
            String next = "text=Message from Alice:On my way&";
            NotificationMonitorServiceTest.waitWhileTimePasses(() -> forms.stream().anyMatch(form -> form.startsWith(next)));
            int sent = forms.indexOf(forms.stream().filter(form -> form.startsWith("text=Reply sent&")).findFirst().get());
            assertTrue(forms.toString(), forms.get(sent + 1).startsWith(next));
            // Its read-out asks for a reply in turn, and listens (so the test ends with that speech done).
            NotificationMonitorServiceTest.waitWhileTimePasses(() -> forms.stream().filter(form -> form.startsWith(ask)).count() == 2);
            long heard = speech.asr.audioBytes.get();
            NotificationMonitorServiceTest.waitWhileTimePasses(() -> speech.asr.audioBytes.get() > heard);
            broadcastSwitch.destroy();
        }
    }

    /** The shown card with a confirm button: the reply's confirm card, or null. */
    private static BaseSelectCardView replyCard() {
        MinFloatWindowView window = Windows.find(MinFloatWindowView.class);
        BaseSelectCardView card = window == null ? null : Windows.child(window, BaseSelectCardView.class);
        return card != null && card.findViewById(R.id.confirm).getVisibility() == View.VISIBLE ? card : null;
    }
}
