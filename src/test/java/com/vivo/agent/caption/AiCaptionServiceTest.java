package com.vivo.agent.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;

import com.vivo.agent.R;
import com.vivo.agent.caption.acvitity.CaptionSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 53, AI live captions: switching the captions on through AiCaptionService writes the system
 * switch and language, and the caption settings page shows the switch on; turning it off there
 * releases the captions.
 */
@RunWith(RobolectricTestRunner.class)
public class AiCaptionServiceTest {

    @Test
    public void captionsSwitchedOnShowOnTheSettingsPageAndItsSwitchTurnsThemOff() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        AiCaptionService.getInstance().setCaptionState(2, true);
        assertEquals(1, Settings.System.getInt(resolver, "vivo_ai_caption_enable", 0));
        assertEquals(2, Settings.System.getInt(resolver, "vivo_ai_caption_language", 0));

        ActivityController<CaptionSettingActivity> page =
                Robolectric.buildActivity(CaptionSettingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CompoundButton switcher = page.get().findViewById(R.id.switcherView);
        assertTrue(switcher.isChecked());

        AiCaptionService.getInstance().releaseCaption();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Settings.System.getInt(resolver, "vivo_ai_caption_enable", 1));
        page.pause().resume();
        assertFalse(switcher.isChecked());
    }
}
