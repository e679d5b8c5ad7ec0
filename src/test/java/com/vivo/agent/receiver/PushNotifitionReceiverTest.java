package com.vivo.agent.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.agent.base.util.IdentifierProvider;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.tracker.TaskDispatcher;
import com.vivo.vcodeimpl.db.trace.TraceDb;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Push messages: dismissing a push notification sends DELETE_NOTIF; the manifest's
 * receiver reports the dismissal with the notification's id, content and user label, and the
 * report is stored by the usage tracker as trace event 117|001|348|032. While reporting is off
 * (the user has not agreed), nothing is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotifitionReceiverTest {
    private static final String MODULE = "032";
    private static final String EVENT = "117|001|348|032";

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    private static Intent dismissal(String id) {
        Intent intent = new Intent("com.vivo.agent.push.DELETE_NOTIF");
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("id", id);
        intent.putExtra("content", "Weather tomorrow");
        intent.putExtra("user_label", "commuter");
        return intent;
    }

    private static List<TraceDbEntity> stored() {
        return TraceDb.getInstance().queryByModule(MODULE);
    }

    @Test
    public void dismissedNotificationIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the tracker's config server is this machine (nothing listens: the config stays pending)
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_config_key", "http://127.0.0.1:9");
        TrackerConfig.init(app, false, new IdentifierProvider());

        // reporting off: the dismissal is dropped
        DataReportUtil.getInstance().setReportEnabled(false);
        app.sendBroadcast(dismissal("push-0"));
        shadowOf(Looper.getMainLooper()).idle();

        DataReportUtil.getInstance().setReportEnabled(true);
        app.sendBroadcast(dismissal("push-7"));
        shadowOf(Looper.getMainLooper()).idle();

        await("stored dismissal report", () -> !stored().isEmpty());
        TaskDispatcher.getInstance().submit(() -> true).get(10, TimeUnit.SECONDS);
        List<TraceDbEntity> rows = stored();
        assertEquals(1, rows.size());
        TraceDbEntity row = rows.get(0);
        assertEquals(EVENT, row.getEventId());
        assertEquals("push-7", row.getParams().get("id"));
        assertEquals("Weather tomorrow", row.getParams().get("content"));
        assertEquals("commuter", row.getParams().get("user_label"));
        assertTrue(row.getParams().containsKey("uuid"));
    }
}
