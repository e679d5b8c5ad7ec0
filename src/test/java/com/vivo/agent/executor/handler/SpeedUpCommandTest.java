package com.vivo.agent.executor.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vivo.actor.sdk.Response;
import com.vivo.agent.R;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.testing.StartedServices;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Phone maintenance: "setting.speed_up" asks the cleaner service to kill the background
 * apps (sparing the assistant and the caller), waits for its done broadcast and reports the RAM
 * it freed.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedUpCommandTest {

    private final List<Response> responses = Collections.synchronizedList(new ArrayList<>());
    private Application app;

    @Subscribe
    public void onResponse(Response response) {
        responses.add(response);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void speedUpKillsBackgroundAppsAndReportsTheFreedRam() throws Exception {
        Map<String, String> slot = new HashMap<>();
        slot.put("callingPkg", "com.example.caller");
        SceneItem scene = new SceneItem("setting.speed_up", "0", "1", "{\"text\":\"Speeding up\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-26");

        // The handler blocks its thread until the cleaner is done, as on the command thread.
        Thread command = new Thread(() -> IntentParserManager.getInstance().onPayloadEvent(new PayloadDispatcherEvent(payload)));
        command.start();
        Intent clean = null;
        for (int i = 0; i < 600 && clean == null; i++) {
            Thread.sleep(50);
            clean = StartedServices.next();
        }
        assertEquals("com.android.KILL_BG_APPS_SERVICE", clean.getAction());
        assertEquals("com.vivo.upslide", clean.getPackage());
        assertFalse(clean.getBooleanExtra("INCLUDEWHITE", true));
        ArrayList<String> spared = clean.getStringArrayListExtra("reserve_pkgs");
        assertTrue(spared.contains("com.vivo.agent"));
        assertTrue(spared.contains("com.example.caller"));

        app.sendBroadcast(new Intent("bbk.intent.action.KILL_ALL_APPS_DONE").putExtra("releaseRam", 300L));
        shadowOf(Looper.getMainLooper()).idle();
        command.join(8000);
        assertFalse(command.isAlive());

        assertEquals("progress", responses.get(0).getRes());
        Response done = responses.get(responses.size() - 1);
        assertEquals("success", done.getRes());
        assertEquals(String.format(app.getString(R.string.setting_speed_up), 300L), done.getNlg());
    }
}
