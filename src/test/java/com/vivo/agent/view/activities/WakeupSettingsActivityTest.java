package com.vivo.agent.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.preference.Preference;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Voice wake-up settings: on a device with chip wake-up and a trained voiceprint, tapping the wake-up switch off and on
 * again writes the system wake-up setting each time.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeupSettingsActivityTest {

    @Test
    public void wakeupSwitchWritesTheSystemSetting() throws Exception {
        ShadowSystemProperties.override("persist.vivo.voicewakeup.solution.type", "chip");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, "com_vivo_agent_wakeup_voiceprint_trained", 1);
        Settings.System.putInt(resolver, "voicewakeup_switch", 1);

        WakeupSettingsActivity activity = Robolectric.buildActivity(WakeupSettingsActivity.class).setup().get();
        Preference wakeup = activity.findPreference("voice_wakeup");
        assertNotNull(wakeup);

        wakeup.getOnPreferenceChangeListener().onPreferenceChange(wakeup, false);
        assertEquals(0, Settings.System.getInt(resolver, "voicewakeup_switch"));

        wakeup.getOnPreferenceChangeListener().onPreferenceChange(wakeup, true);
        assertEquals(1, Settings.System.getInt(resolver, "voicewakeup_switch"));
    }
}
