package com.vivo.agent.view.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The lock-screen control list: switching an app off stores it as not allowed while locked.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenUnlockSettingsActivityTest {

    @Test
    public void switchingAnAppOffStoresIt() {
        ScreenUnlockSettingsActivity activity = Robolectric.buildActivity(ScreenUnlockSettingsActivity.class).setup().get();
        Preference qqMusic = activity.findPreference("unlock_screen_qq_music");
        assertNotNull(qqMusic);

        qqMusic.getOnPreferenceChangeListener().onPreferenceChange(qqMusic, false);

        assertFalse(activity.getSharedPreferences("app_settings_screen_unlock_info", Context.MODE_PRIVATE)
                .getBoolean("com.tencent.qqmusic", true));
    }
}
