package com.vivo.agent.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.vivo.agent.R;
import com.vivo.agent.caption.acvitity.CaptionSettingActivity;
import com.vivo.agent.testing.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AI live captions: tapping the switch on the caption settings page writes the system
 * switch and language and starts the caption service; tapping it again releases the captions.
 */
@RunWith(RobolectricTestRunner.class)
public class AiCaptionServiceTest {

    /** A tap half a second after the last, so that two taps are not taken for a double tap. */
    private static void tap(View view) {
        SystemClock.sleep(500);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSwitchTurnsTheCaptionsOnAndOff() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        CaptionSettingActivity page = Robolectric.buildActivity(CaptionSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CompoundButton switcher = page.findViewById(R.id.switcherView);
        assertFalse(switcher.isChecked());
        shadowOf(app).clearStartedServices();

        tap(switcher);
        assertEquals(1, Settings.System.getInt(resolver, "vivo_ai_caption_enable", 0));
        assertEquals(1, Settings.System.getInt(resolver, "vivo_ai_caption_language", 0));
        assertEquals(CaptionVoiceService.class.getName(),
                StartedServices.next().getComponent().getClassName());
        assertTrue(switcher.isChecked());

        tap(switcher);
        assertEquals(0, Settings.System.getInt(resolver, "vivo_ai_caption_enable", 1));
        assertEquals(CaptionVoiceService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(switcher.isChecked());
    }
}
