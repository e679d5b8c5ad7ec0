package com.vivo.agent.intentparser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SubscriptionManager;

import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/**
 * System setting commands: a recognised "setting.*" command goes through
 * IntentParserManager, CommandFactory and SettingCommandBuilder to its setting handler, which
 * writes the setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingCommandTest {

    private static PayloadDispatcherEvent command(String action, String slotName, String slotValue) {
        Map<String, String> slot = new HashMap<>();
        slot.put(slotName, slotValue);
        SceneItem scene = new SceneItem(action, "0", "1", "{\"text\":\"Done\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-24");
        return new PayloadDispatcherEvent(payload);
    }

    private static String timeFormat(Application app) {
        return Settings.System.getString(app.getContentResolver(), "time_12_24");
    }

    @Test
    public void settingCommandsWriteTheirSettingAndARefusedValueChangesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        IntentParserManager manager = IntentParserManager.getInstance();

        manager.onPayloadEvent(command("setting.date_format", "date_format", "24"));
        assertEquals("24", timeFormat(app));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent timeChanged = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_TIME_CHANGED, timeChanged.getAction());
        assertEquals(1, timeChanged.getIntExtra(Intent.EXTRA_TIME_PREF_24_HOUR_FORMAT, -1));
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

        manager.onPayloadEvent(command("setting.date_format", "date_format", "12"));
        assertEquals("12", timeFormat(app));

        // Screen lock time code "3" is one minute on a phone.
        manager.onPayloadEvent(command("setting.screen_lock_time", "screen_lock_time", "3"));
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));

        // Only 12 and 24 are formats: another value is refused and the setting stays.
        manager.onPayloadEvent(command("setting.date_format", "date_format", "25"));
        assertEquals("12", timeFormat(app));
        assertEquals("nlu_data_error", EventDispatcher.getInstance().getLastResult());
    }

    private static float brightness(Application app) {
        return Settings.System.getFloat(app.getContentResolver(), "screen_brightness_float", -1f);
    }

    @Test
    public void brightnessCommandsSetTheFloatBrightnessThroughTheMapping() {
        Application app = RuntimeEnvironment.getApplication();
        IntentParserManager manager = IntentParserManager.getInstance();
        Settings.System.putFloat(app.getContentResolver(), "screen_brightness_float", 0.4f);

        // A value is a percentage of the slider; a degree steps a fifth of it from where it is.
        manager.onPayloadEvent(command("setting.brightness", "value", "50"));
        assertEquals(0.5f, brightness(app), 0.01f);
        manager.onPayloadEvent(command("setting.brightness", "degree", "down"));
        assertEquals(0.3f, brightness(app), 0.01f);
        manager.onPayloadEvent(command("setting.brightness", "value", "80"));
        assertEquals(0.8f, brightness(app), 0.01f);
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

        manager.onPayloadEvent(command("setting.brightness", "degree", "sideways"));
        assertEquals(0.8f, brightness(app), 0.01f);
        assertEquals("nlu_data_error", EventDispatcher.getInstance().getLastResult());
    }

    @Test
    public void defaultCardCommandNamingOnlyTheCardTypeMovesTheCallCardToTheOtherSim() {
        Application app = RuntimeEnvironment.getApplication();
        // Two SIMs, calls on slot 0; the command names the card type but no carrier.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        Settings.Global.putInt(app.getContentResolver(), "vivo_multi_sim_voice_call", 0);

        IntentParserManager.getInstance().onPayloadEvent(command("setting.default_card", "card_type", "phone_card"));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "vivo_multi_sim_voice_call", -1));
        assertEquals("success", EventDispatcher.getInstance().getLastResult());
    }
}
