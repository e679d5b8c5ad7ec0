package com.vivo.agent.executor.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;

import com.vivo.agent.R;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;

import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.view.activities.BroadcastSettingActivity;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The assistant's own settings commands: "setting.jovi_*" commands go through
 * IntentParserManager and SettingCommandBuilder to the assistant's settings handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class JoviSettingCommandTest {

    private final List<BaseCardData> cards = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        EventDispatcher.getInstance().registerListener(new CardCollector(cards));
    }

    @After
    public void tearDown() {
        EventDispatcher.getInstance().unregisterListener();
    }

    public static PayloadDispatcherEvent command(String action, String slotName, String slotValue) {
        Map<String, String> slot = new HashMap<>();
        slot.put(slotName, slotValue);
        SceneItem scene = new SceneItem(action, "0", "1", "{\"text\":\"Done\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-25");
        return new PayloadDispatcherEvent(payload);
    }

    private String lastCardText() {
        return ((AnswerCardData) cards.get(cards.size() - 1)).getTextContent().toString();
    }

    @Test
    public void assistantSettingsCommandsOpenTheSettingsAndMuteTheVoice() {
        IntentParserManager manager = IntentParserManager.getInstance();

        manager.onPayloadEvent(command("setting.jovi", "jovi_feature", "jovi"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EngineSettingsMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("self", started.getStringExtra("from"));
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

        AudioManager audio = app.getSystemService(AudioManager.class);
        int stream = AudioConfigUtil.getTtsStreamType(app);
        audio.setStreamVolume(stream, 5, 0);
        manager.onPayloadEvent(command("setting.jovi_voice_play", "operation", "close"));
        assertEquals(0, audio.getStreamVolume(stream));
        assertEquals(app.getString(R.string.setting_volume_jovi_close), lastCardText());

        // No role named: the broadcast settings page opens for the user to choose one.
        manager.onPayloadEvent(command("setting.jovi_voice_role", "role", ""));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(BroadcastSettingActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void tooLongAppellationIsRefusedAndNotSaved() {
        IntentParserManager.getInstance().onPayloadEvent(
                command("setting.jovi_appellation_diy", "appellation_name", "abcdefghijk"));
        assertEquals(app.getString(R.string.appellation_too_long_tips), lastCardText());
        assertNull(Settings.System.getString(app.getContentResolver(), "customize_appellation"));
    }

    /** Stands for the agent service: keeps the cards the commands ask to show. */
    static class CardCollector implements EventDispatcher.EventDispatchListener {
        private final List<BaseCardData> cards;

        CardCollector(List<BaseCardData> cards) {
            this.cards = cards;
        }

        @Override public boolean isInAppSession() { return false; }
        @Override public void onSpeechStatusChanged(SpeechStatusEvent speechStatusEvent) { }
        @Override public void cancelRecognize(int cancelReason) { }
        @Override public void updateNluRequestSlot(Map<String, String> extras) { }
        @Override public void putNluRequestSlot(String key, String value) { }
        @Override public void removeNluRequestSlot(String key) { }
        @Override public void addCardView(BaseCardData cardData) { cards.add(cardData); }
        @Override public void requestNlg(String text, boolean autoStopFloatMsg, boolean forceLocal) { }
        @Override public void requestNlg(Uri audioUrl) { }
        @Override public void requestNlgWithEmotion(String text, String emotion, boolean autoStopFloatMsg, boolean forceLocal) { }
        @Override public void receiveState(int type) { }
        @Override public void removeAndNlg(String text) { }
    }
}
