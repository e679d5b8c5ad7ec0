package com.vivo.agent.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.vivo.agent.AgentService;
import com.vivo.agent.base.prefs.MultiProcessSpSettings;
import com.vivo.push.i.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 11, push messages: the push SDK hands a tapped notification to PushMessageReceiverImpl; a
 * type 1 message opens its deep link, marked as started by push, and a float command goes to
 * AgentService as a vpush click. Before the user has confirmed the privacy policy a tap only opens
 * the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverImplTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
    }

    private static void confirmPrivacy() {
        MultiProcessSpSettings.setValueMultiProcess("user_privacy_confirmed", true);
        MultiProcessSpSettings.setValueMultiProcess("instraction_dialog_show", true);
    }

    private static d message(String customContent) {
        return new d(7L, "Good morning", "Ask about today's weather", customContent, null);
    }

    @Test
    public void tappedDeepLinkMessageOpensItsLink() {
        confirmPrivacy();

        new PushMessageReceiverImpl().onNotificationMessageClicked(app,
                message("{\"type\":\"1\",\"internetUrl\":\"agent://recognize?command=weather\"}"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        Uri uri = started.getData();
        assertEquals("agent", uri.getScheme());
        assertEquals("weather", uri.getQueryParameter("command"));
        // a recognize link counts as a voice command (30)
        assertEquals("30", uri.getQueryParameter("query_source"));
        assertTrue(started.getBooleanExtra("jumpByPush", false));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tappedFloatCommandGoesToTheAgentService() {
        confirmPrivacy();

        new PushMessageReceiverImpl().onNotificationMessageClicked(app,
                message("{\"type\":\"3\",\"floatCommand\":\"play some music\"}"));

        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(AgentService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.vivo.agent.action.vpush.CONTENT_CLICK", service.getAction());
        assertEquals("play some music", service.getStringExtra("command"));
    }

    @Test
    public void beforePrivacyConsentATapOnlyOpensHome() {
        new PushMessageReceiverImpl().onNotificationMessageClicked(app,
                message("{\"type\":\"1\",\"internetUrl\":\"agent://recognize?command=weather\"}"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("agent://homeviewpager/home", started.getDataString());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
