package com.vivo.agent.view.activities;

import static com.vivo.agent.executor.handler.JoviSettingCommandTest.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.vivo.agent.R;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voice broadcast page: its switch is the one the app reads and the voice broadcast card sets.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastSettingActivityTest {

    /**
     * Off on the page (opened by the voice role command), the dust-clearing command raises the volume to half for
     * its clip; on from the voice broadcast card, the reopened page shows it on. The page shows the appellation row's red dot.
     */
    @Test
    public void theBroadcastSwitchIsTheOneTheCommandsReadAndTheCardSets() {
        Application app = RuntimeEnvironment.getApplication();
        IntentParserManager manager = IntentParserManager.getInstance();
        manager.onPayloadEvent(command("setting.jovi_voice_role", "role", ""));
        Intent pageIntent = shadowOf(app).getNextStartedActivity();
        BroadcastSettingActivity page = Robolectric.buildActivity(BroadcastSettingActivity.class, pageIntent).setup().get();
        ImageView dot = EngineSettingsMainActivityTest.redDot(page.getListView(), page.findPreference("customize_appellation"));
        assertTrue(dot.isShown());
        assertNotNull(dot.getDrawable());
        Preference broadcast = page.findPreference("voice_broadcast");
        ListAdapter rows = page.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == broadcast) {
                shadowOf(page.getListView()).performItemClick(i);
            }
        }
        assertFalse(((CheckBoxPreference) broadcast).isChecked());

        AudioManager audio = app.getSystemService(AudioManager.class);
        int stream = AudioConfigUtil.getTtsStreamType(app);
        audio.setStreamVolume(stream, 1, 0);
        manager.onPayloadEvent(command("setting.clean_ash", "audio", "{\"fileUrl\":\"http://127.0.0.1/ash.mp3\"}"));
        assertEquals(audio.getStreamMaxVolume(stream) / 2, audio.getStreamVolume(stream));

        CardView card = CardViewFactory.createCardView(app, SettingsSwitchCardData.CARD_TYPE, 0);
        card.bindData(new SettingsSwitchCardData("Voice broadcast is off", 15, false));
        ((View) card).findViewById(R.id.card_settings_switch_btn).performClick();
        page = Robolectric.buildActivity(BroadcastSettingActivity.class, pageIntent).setup().get();
        assertTrue(((CheckBoxPreference) page.findPreference("voice_broadcast")).isChecked());
    }
}
