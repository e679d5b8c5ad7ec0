package com.vivo.vcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tracker.TaskDispatcher;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.db.file.FileDbManager;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.db.single.SingleDbManager;
import com.vivo.vcodeimpl.job.VCodeJobService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.ReportServer;

/**
 * Usage reporting: the app sets the tracker up and reports a single event; the event is
 * stored in the SDK's database, and the upload job run by VCodeJobService sends it to the report
 * server's stand-in on 127.0.0.1 (its address set through the SDK's host settings), after which
 * the stored row is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerReportTest {
    private static final String MODULE = "032";
    private static final String EVENT = "032|10001";
    private static final String FILE_EVENT = "032|10002";

    private static int uploadJobId = -1;

    private ReportServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReportServer().module(MODULE, EVENT, FILE_EVENT).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** JobParameters of the job, as the system hands them to the job service. */
    private static JobParameters jobParameters(int jobId) throws Exception {
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length < 3) {
                continue;
            }
            Object[] args = new Object[types.length];
            boolean idSet = false;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) {
                    args[i] = idSet ? 0 : jobId;
                    idSet = true;
                } else if (types[i] == boolean.class) {
                    args[i] = false;
                } else if (types[i] == long.class) {
                    args[i] = 0L;
                }
            }
            c.setAccessible(true);
            return (JobParameters) c.newInstance(args);
        }
        throw new IllegalStateException("no JobParameters constructor");
    }

    /**
     * The upload job started through VCodeJobService. The SDK schedules it once in a JVM, so a
     * later test starts the job id found first.
     */
    private static VCodeJobService startUploadJob(Application app) throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            if (new ComponentName(app, VCodeJobService.class).equals(info.getService())) {
                uploadJobId = info.getId();
            }
        }
        assertNotEquals(-1, uploadJobId);
        VCodeJobService service = Robolectric.buildService(VCodeJobService.class).create().get();
        assertTrue(service.onStartJob(jobParameters(uploadJobId)));
        return service;
    }

    /** The app set up to report to the stand-in, files included. */
    private Application appOnServer() {
        Application app = RuntimeEnvironment.getApplication();
        String base = server.base();
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_config_key", base);
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_single_delay_key", base);
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_single_imd_key", base);
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_file_key", base);
        return app;
    }

    @Test
    public void fileAnsweredAfterTheWaitDeletesItsOwnRow() throws Exception {
        Application app = appOnServer();
        server.holdFile("a.txt", 18_000);
        Tracker.onDataEvent(new DataEvent(MODULE, FILE_EVENT, "a.txt", "first".getBytes()));
        Tracker.onDataEvent(new DataEvent(MODULE, FILE_EVENT, "b.txt", "second".getBytes()));
        await("tracker set up", () -> TrackerConfigImpl.getInstance() != null
                && AppInfo.getModuleInfo(MODULE) != null);
        await("stored files", () -> FileDbManager.getInstance().count(MODULE) == 2);
        await("module config", () -> ModuleConfigManager.getInstance().getEventConfig(MODULE, FILE_EVENT) != null);

        // a.txt is answered after the upload job has stopped waiting for it and sent b.txt.
        startUploadJob(app);
        await("both sent", () -> server.files.size() == 2);
        assertTrue(server.files.get(1).endsWith("b.txt"));
        await("rows deleted", () -> FileDbManager.getInstance().count(MODULE) == 0);
    }

    @Test
    public void singleEventIsStoredAndUploadedByTheJobService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = server.base();
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_config_key", base);
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_single_delay_key", base);
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_single_imd_key", base);

        Map<String, String> params = new HashMap<>();
        params.put("scene", "wakeup");
        Tracker.onSingleEvent(new SingleEvent(MODULE, EVENT, System.currentTimeMillis(), 1000, params));
        Map<String, String> second = new HashMap<>();
        second.put("scene", "button");
        Tracker.onSingleEvent(new SingleEvent(MODULE, EVENT, System.currentTimeMillis(), 2000, second));

        // Stored first: the events wait in the database for the upload job.
        await("tracker set up", () -> TrackerConfigImpl.getInstance() != null
                && AppInfo.getModuleInfo(MODULE) != null);
        await("stored events", () -> SingleDbManager.getInstance().count(MODULE) == 2);
        SingleDbEntity row = SingleDbManager.getInstance().queryAll(MODULE).get(0);
        assertEquals(EVENT, row.getEventId());
        assertTrue(row.getFileId().contains("wakeup"));
        await("module config", () -> ModuleConfigManager.getInstance().getEventConfig(MODULE, EVENT) != null);

        // The upload job is with the system; the system starts it through VCodeJobService.
        VCodeJobService service = startUploadJob(app);

        await("upload", () -> !server.uploads.isEmpty());
        JSONObject body = new JSONObject(server.uploads.get(0));
        JSONArray sentEvents = body.getJSONArray("events");
        assertEquals(2, sentEvents.length());
        JSONObject sent = sentEvents.getJSONObject(0);
        assertEquals(EVENT, sent.getString("eventId"));
        assertEquals("wakeup", new JSONObject(sent.getString("params")).getString("scene"));
        assertEquals("button", new JSONObject(sentEvents.getJSONObject(1).getString("params")).getString("scene"));
        assertEquals(MODULE, body.getString("mid"));
        assertTrue(server.uploadQueries.get(0).contains("mid=" + MODULE));
        await("row deleted", () -> SingleDbManager.getInstance().count(MODULE) == 0);
        await("job finished", () -> shadowOf(service).getIsJobFinished());

        // With the tracker switched off, events are dropped before they reach the database.
        TrackerConfig.setTrackerEnable(false);
        Tracker.onSingleEvent(new SingleEvent(MODULE, EVENT, System.currentTimeMillis(), 1000, params));
        TaskDispatcher.getInstance().submit(() -> true).get(10, TimeUnit.SECONDS);
        assertEquals(0, SingleDbManager.getInstance().count(MODULE));
        TrackerConfig.setTrackerEnable(true);
    }
}
