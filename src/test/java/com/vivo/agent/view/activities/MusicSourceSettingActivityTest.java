package com.vivo.agent.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings home: its music-source sub-screen, opened as the music cards and the
 * "music_source" voice command open it, stores the chosen player app.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSourceSettingActivityTest {

    private static RadioButton buttonFor(RadioGroup group, String pkg) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (pkg.equals(group.getChildAt(i).getTag())) {
                return (RadioButton) group.getChildAt(i);
            }
        }
        throw new AssertionError("no choice for " + pkg);
    }

    @Test
    public void tappingAnAppStoresItAsTheMusicSource() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicSourceSettingActivity.class)
                .putExtra("from", "5").putExtra("type", "0");
        MusicSourceSettingActivity activity =
                Robolectric.buildActivity(MusicSourceSettingActivity.class, intent).setup().get();
        RadioGroup group = activity.findViewById(R.id.music_source_group);

        buttonFor(group, "com.netease.cloudmusic").performClick();

        assertEquals("com.netease.cloudmusic", AgentPreferences.getDefaultValue("music_source", ""));
        assertTrue(buttonFor(group, "com.netease.cloudmusic").isChecked());
    }

    @Test
    public void anEmptyStoredSourceShowsTheSystemPlayerChosen() {
        AgentPreferences.commitDefaultValue("music_source", "");
        MusicSourceSettingActivity activity =
                Robolectric.buildActivity(MusicSourceSettingActivity.class).setup().get();
        RadioGroup group = activity.findViewById(R.id.music_source_group);

        assertTrue(buttonFor(group, "com.android.bbkmusic").isChecked());
        // Opening the page alone does not store the system player.
        assertNotEquals("com.android.bbkmusic", AgentPreferences.getDefaultValue("music_source", ""));
    }
}
