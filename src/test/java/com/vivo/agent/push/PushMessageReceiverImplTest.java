package com.vivo.agent.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;
import com.vivo.agent.testing.AgentStart;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.StartedServices;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.card.AnswerCardView;
import com.vivo.push.i.d;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push messages: the push SDK hands a tapped notification to PushMessageReceiverImpl; a
 * type 1 message opens its deep link, marked as started by push, and a float command goes to
 * AgentService as a vpush click, which runs it in the float window; an arrived type 2 agent link
 * opens in the app's own package.
 * Before the user has confirmed the privacy policy a tap only opens the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverImplTest {
    private Application app;
    private final List<RecognizeRequestEvent> commands = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
    }

    @Subscribe
    public void onCommand(RecognizeRequestEvent event) {
        commands.add(event);
    }

    private void confirmPrivacy() throws Exception {
        Privacy.agree(null);
        shadowOf(app).clearNextStartedActivities();
    }

    /** The page the tap opened, marked as started by push; the app may start others meanwhile. */
    private Intent startedByPush() {
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && !started.hasExtra("jumpByPush")) {
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    private static d message(String customContent) {
        return new d(7L, "Good morning", "Ask about today's weather", customContent, null);
    }

    @Test
    public void tappedDeepLinkMessageOpensItsLink() throws Exception {
        confirmPrivacy();

        new PushMessageReceiverImpl().onNotificationMessageClicked(app,
                message("{\"type\":\"1\",\"internetUrl\":\"agent://recognize?command=weather\"}"));

        Intent started = startedByPush();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        Uri uri = started.getData();
        assertEquals("agent", uri.getScheme());
        assertEquals("weather", uri.getQueryParameter("command"));
        // a recognize link counts as a voice command (30)
        assertEquals("30", uri.getQueryParameter("query_source"));
        assertTrue(started.getBooleanExtra("jumpByPush", false));
        assertNull(StartedServices.next());

        // The link opens the full-screen page, which sends its command as a voice command.
        ResolveInfo page = app.getPackageManager().resolveActivity(started, 0);
        assertEquals(FullScreenInteractionActivity.class.getName(), page.activityInfo.name);
        EventBus.getDefault().register(this);
        try {
            Robolectric.buildActivity(FullScreenInteractionActivity.class, started).setup().pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("weather", commands.get(0).getCommand());
        assertEquals(30, commands.get(0).getQuerySource());
    }

    @Test
    public void tappedFloatCommandGoesToTheAgentService() throws Exception {
        confirmPrivacy();
        TypedQueries.bindNlu().answer("use the 24 hour clock", "{\"sceneList\":[{\"action\":"
                + "\"setting.date_format\",\"executable\":\"0\",\"screenLock\":\"1\","
                + "\"nlg\":\"{\\\"text\\\":\\\"Done 24\\\"}\",\"slot\":{\"date_format\":\"24\"}}]}");

        new PushMessageReceiverImpl().onNotificationMessageClicked(app,
                message("{\"type\":\"3\",\"floatCommand\":\"use the 24 hour clock\"}"));

        Intent service = StartedServices.next();
        assertNotNull(service);
        assertEquals(AgentService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.vivo.agent.action.vpush.CONTENT_CLICK", service.getAction());
        assertEquals("use the 24 hour clock", service.getStringExtra("command"));

        // The agent service runs the command, and the float window shows its answer, which NLU gives at once.
        AgentStart.start().withIntent(service).startCommand(0, 1);
        assertEquals("Done 24", ((TextView) TypedQueries.shown(AnswerCardView.class).findViewById(R.id.text_content))
                .getText().toString());
        // Left alone, the window closes.
        TypedQueries.waitFor(() -> Windows.find(MinFloatWindowView.class) == null);
        assertNull(Windows.find(MinFloatWindowView.class));
    }

    @Test
    public void beforePrivacyConsentATapOnlyOpensHome() {
        new PushMessageReceiverImpl().onNotificationMessageClicked(app,
                message("{\"type\":\"1\",\"internetUrl\":\"agent://recognize?command=weather\"}"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("agent://homeviewpager/home", started.getDataString());
        assertNull(StartedServices.next());
        // The home page is the app's home, its settings.
        assertEquals(EngineSettingsMainActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void anArrivedAgentLinkOpensTheAppsPage() throws Exception {
        confirmPrivacy();

        Intent open = new PushMessageReceiverImpl().onNotificationMessageArrived(app,
                message("{\"type\":\"2\",\"internetUrl\":\"agent://recognize?command=weather\"}")).a();

        assertEquals(app.getPackageName(), open.getPackage());
        assertEquals("weather", open.getData().getQueryParameter("command"));
        assertEquals(FullScreenInteractionActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }
}
