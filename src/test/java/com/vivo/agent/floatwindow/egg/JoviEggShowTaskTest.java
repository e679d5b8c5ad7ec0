package com.vivo.agent.floatwindow.egg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.vivo.agent.AgentService;
import com.vivo.agent.floatwindow.view.JoviIconFloatView;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;
import com.vivo.agent.testing.StartedServices;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The floating icon: when one of the app's pages comes to the front, the application's
 * resume callback shows the icon over it; a tap on the icon wakes the assistant service, and the
 * icon goes when the page stops.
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
    public void aResumedPageGetsTheIconATapWakesTheAssistantAndItGoesWithThePage() {
        assertNull(Windows.find(JoviIconFloatView.class));
        onTop(new ComponentName(app, EngineSettingsMainActivity.class));
        ActivityController<EngineSettingsMainActivity> page =
                Robolectric.buildActivity(EngineSettingsMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        JoviIconFloatView icon = Windows.added(JoviIconFloatView.class);
        shadowOf(app).clearStartedServices();
        icon.performClick();

        Intent wake = StartedServices.next();
        assertNotNull(wake);
        assertEquals(AgentService.class.getName(), wake.getComponent().getClassName());
        assertEquals("com.vivo.intent.action_WAKE_UP_BY_JOVI_FLOAT", wake.getAction());

        // The page under it stops (the app goes to the background): the icon goes too.
        onTop(new ComponentName("com.example.launcher", "com.example.launcher.Home"));
        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(Windows.find(JoviIconFloatView.class));
    }

    /** The system's task list: the activity on top of the running task. */
    private void onTop(ComponentName activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity;
        ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setTasks(Collections.singletonList(task));
    }
}
