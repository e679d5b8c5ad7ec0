package com.vivo.agent.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BbkMoveBoolButton;
import android.widget.Switch;
import android.widget.TextView;

import com.vivo.agent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The boot guide: on a phone without wake-up chip and AI key, the page offers the
 * power-key and back-tap wake-up switches, none of them blank; a tapped switch writes its system setting, and skipping
 * turns both off again and continues (result 20). With a wake-up chip the page shows no blank
 * button or text, and its button starts the wake word training; a trained word returns result 22.
 */
@RunWith(RobolectricTestRunner.class)
public class JoviBootNewActivityTest {

    @Test
    public void switchTapWritesTheWakeupSettingAndSkipClearsBoth() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoviBootNewActivity.class);
        JoviBootNewActivity activity = Robolectric.buildActivity(JoviBootNewActivity.class, intent).setup().get();
        List<String> blank = new ArrayList<>();
        collectBlankTexts(activity.findViewById(android.R.id.content), blank);
        assertTrue("blank buttons or texts shown: " + blank, blank.isEmpty());

        // Both settings start off, so the continue button is hidden.
        View bottomButton = activity.findViewById(R.id.jovi_boot_bottom_button);
        assertEquals(View.GONE, bottomButton.getVisibility());

        BbkMoveBoolButton powerSwitch = activity.findViewById(R.id.boot_power_switch);
        powerSwitch.performClick();
        assertEquals(1, Settings.System.getInt(resolver, "vivo_jovi_power_wakeup_switch", 0));
        assertEquals(View.VISIBLE, bottomButton.getVisibility());

        BbkMoveBoolButton backerSwitch = activity.findViewById(R.id.boot_backer_switch);
        backerSwitch.performClick();
        assertEquals(1, Settings.System.getInt(resolver, "vivo_jovi_backer_wakeup_switch", 0));

        powerSwitch.performClick();
        assertEquals(0, Settings.System.getInt(resolver, "vivo_jovi_power_wakeup_switch", -1));

        activity.findViewById(R.id.next_step).performClick();
        assertEquals(0, Settings.System.getInt(resolver, "vivo_jovi_backer_wakeup_switch", -1));
        assertEquals(20, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void systemBackReturnsTheBackResult() {
        Activity activity = Robolectric.buildActivity(JoviBootNewActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals(21, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wakeupChipPageShowsNoBlankButtonOrTextAndTrainingReturnsItsResult() {
        ShadowSystemProperties.override("persist.vivo.voicewakeup.solution.type", "chip");
        Activity activity = Robolectric.buildActivity(JoviBootNewActivity.class).setup().get();

        List<String> blank = new ArrayList<>();
        collectBlankTexts(activity.findViewById(android.R.id.content), blank);
        assertTrue("blank buttons or texts shown: " + blank, blank.isEmpty());

        activity.findViewById(R.id.jovi_boot_bottom_button).performClick();
        Intent training = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("vivo.intent.action.wakeup.VOICEPRINT_TRAINING", training.getAction());
        shadowOf(activity).receiveResult(training, Activity.RESULT_OK, null);
        assertEquals(22, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    private static void collectBlankTexts(View view, List<String> blank) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() == 0
                && !(view instanceof Switch && ((Switch) view).getThumbDrawable() != null)) {
            blank.add(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBlankTexts(((ViewGroup) view).getChildAt(i), blank);
            }
        }
    }
}
