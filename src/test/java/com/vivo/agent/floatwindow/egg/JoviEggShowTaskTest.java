package com.vivo.agent.floatwindow.egg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vivo.agent.AgentService;
import com.vivo.agent.floatwindow.view.JoviIconFloatView;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 13, the floating icon: when one of the app's pages comes to the front, the application's
 * resume callback shows the icon over it; a tap on the icon wakes the assistant service.
 */
@RunWith(RobolectricTestRunner.class)
public class JoviEggShowTaskTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void aResumedPageGetsTheIconAndATapWakesTheAssistant() {
        assertNull(Windows.find(JoviIconFloatView.class));
        Robolectric.buildActivity(EngineSettingsMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        JoviIconFloatView icon = Windows.added(JoviIconFloatView.class);
        shadowOf(app).clearStartedServices();
        icon.performClick();

        Intent wake = shadowOf(app).getNextStartedService();
        assertNotNull(wake);
        assertEquals(AgentService.class.getName(), wake.getComponent().getClassName());
        assertEquals("com.vivo.intent.action_WAKE_UP_BY_JOVI_FLOAT", wake.getAction());
    }
}
