package com.vivo.agent.intentparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;

import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Command dispatch: a recognised command (a verticals payload, as IntentExecutor hands it
 * over) goes through IntentParserManager to the builder of its domain.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentParserManagerTest {

    private static PayloadDispatcherEvent command(String action, String screenLock) {
        SceneItem scene = new SceneItem(action, "0", screenLock, "{\"text\":\"Opening\"}", null,
                null, new HashMap<>());
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-1");
        return new PayloadDispatcherEvent(payload);
    }

    @Test
    public void openIntentCommandStartsTheActivityTheCallerLeft() {
        Application app = RuntimeEnvironment.getApplication();
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?id=com.example.app"));
        GlobalCommandBuilder.mActivityIntent = page;

        IntentParserManager.getInstance().onPayloadEvent(command("global.open_intent", "1"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(page.getData(), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(GlobalCommandBuilder.mActivityIntent);
        assertEquals("success", EventDispatcher.getInstance().getLastResult());
        assertEquals("global.open_intent", EventDispatcher.getInstance().getCurrentVerticalPayloadNotClear().getAction());
    }

    @Test
    public void unknownDomainFailsAndLockedCommandWaitsUntilTimeOut() {
        Application app = RuntimeEnvironment.getApplication();
        IntentParserManager manager = IntentParserManager.getInstance();

        manager.onPayloadEvent(command("nosuchdomain.do_it", "1"));
        assertEquals("not_support", EventDispatcher.getInstance().getLastResult());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A command that may not run on the lock screen waits for the unlock; the time-out drops it.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        manager.onPayloadEvent(command("nosuchdomain.do_it", "0"));
        assertTrue(manager.isWaitLock());
        manager.onScreenReceive(app, new Intent(IntentParserManager.ACTION_WAIT_LOCK_TIME_OUT));
        assertFalse(manager.isWaitLock());
        assertEquals("wait_lock_time_out", EventDispatcher.getInstance().getLastResult());
    }
}
