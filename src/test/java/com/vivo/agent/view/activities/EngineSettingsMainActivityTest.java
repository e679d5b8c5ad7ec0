package com.vivo.agent.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 56, the settings home: it is the app's launcher entry and comes up with its entries, a click on an
 * entry opens that entry's page, and a launch link with subSetting opens the page it names.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSettingsMainActivityTest {

    @Test
    public void homeShowsItsEntriesAndAClickOpensThePage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        assertEquals(EngineSettingsMainActivity.class.getName(), launch.getComponent().getClassName());

        EngineSettingsMainActivity activity = Robolectric.buildActivity(EngineSettingsMainActivity.class, launch).setup().get();
        Preference unlock = activity.findPreference("screen_unlock");
        assertNotNull(unlock);
        assertNotNull(activity.findPreference("customize_appellation"));

        activity.onPreferenceClick(unlock);

        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && started.getComponent() != null
                && !ScreenUnlockSettingsActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
    }

    @Test
    public void subSettingLinkOpensTheNamedPage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("agent://enginesetting?subSetting=feedback"));
        EngineSettingsMainActivity activity = Robolectric.buildActivity(EngineSettingsMainActivity.class, link).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        String opened = null;
        while (started != null) {
            if (started.getComponent() != null
                    && FeedbackActivity.class.getName().equals(started.getComponent().getClassName())) {
                opened = started.getComponent().getClassName();
                break;
            }
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(FeedbackActivity.class.getName(), opened);
    }
}
