package com.vivo.agent.base.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.common.chain.QueryTaskManager;
import com.vivo.upgradelibrary.common.modulebridge.FileBridge;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager2;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadService;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Job 64, self-upgrade: the upgrade broadcast reaches AutoUpdateReceiver, VersionUpgradeManager
 * asks the upgrade server (a stand-in on 127.0.0.1, reached through the query URL setting), and a
 * newer version is offered in VivoUpgradeActivityDialog; its "upgrade now" button downloads the
 * file, shown by DownloadService. The stand-in answers stat 210 only for a version newer than the
 * one the request names, as the server does.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpgradeJobTest {
    private static final byte[] APK = "new version of the app".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private final List<String> downloads = new CopyOnWriteArrayList<>();
    private volatile int offeredVersion;
    private volatile int queryStatus = 200;
    private Application app;
    private ActivityController<VivoUpgradeActivityDialog> dialogController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // What the app's own start launched is not part of the job.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upgrade/query", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            queries.add(body);
            if (queryStatus != 200) {
                exchange.sendResponseHeaders(queryStatus, -1);
                exchange.close();
                return;
            }
            long installed = Long.parseLong(formValue(body, "appVersion"));
            int port = server.getAddress().getPort();
            String json = "{\"stat\":" + (offeredVersion > installed ? 210 : 200)
                    + ",\"level\":1,\"vercode\":" + offeredVersion + ",\"vername\":\"9.9." + offeredVersion + "\""
                    + ",\"size\":" + APK.length + ",\"filename\":\"agent_new\",\"description\":\"Fixes\""
                    + ",\"url\":\"http://127.0.0.1:" + port + "/download/agent.apk\"}";
            reply(exchange, json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/download/agent.apk", exchange -> {
            downloads.add(exchange.getRequestURI().getPath());
            reply(exchange, APK);
        });
        server.start();
        System.setProperty(ModuleManager2.QUERY_URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/upgrade/query");

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The assistant is in front, the moment the automatic check may offer the upgrade.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.vivo.base.agent", "com.vivo.agent.view.activities.EngineSettingsMainActivity");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        // A fresh process has no cached answer.
        QueryTaskManager.getInstance().setQueryInfo(null);
    }

    @After
    public void tearDown() {
        // The dialog's state is static: a dialog left open would turn the next test's start into an update.
        if (dialogController != null) {
            dialogController.pause().stop().destroy();
        }
        new File(FileBridge.getInstance().getDownloadDir() + "agent_new.apk").delete();
        server.stop(0);
        System.clearProperty(ModuleManager2.QUERY_URL_PROPERTY);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        return in.readAllBytes();
    }

    private static String formValue(String body, String key) throws java.io.UnsupportedEncodingException {
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key)) {
                return URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
            }
        }
        return "";
    }

    private static void reply(HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private long installedVersion() throws Exception {
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
    }

    /**
     * Runs the main looper until the condition holds (10 s at most).
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private void sendUpgradeBroadcast() {
        app.sendBroadcast(new Intent("com.vivo.agent.action_upgrade").setPackage(app.getPackageName()));
    }

    @Test
    public void newerVersionIsOfferedInTheDialogAndDownloaded() throws Exception {
        offeredVersion = (int) installedVersion() + 5;

        sendUpgradeBroadcast();

        Intent[] started = new Intent[1];
        waitFor("the upgrade dialog", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VivoUpgradeActivityDialog.class.getName(), started[0].getComponent().getClassName());
        assertEquals(offeredVersion, AgentPreferences.getDefaultValue("new_version_code", -1));
        // One automatic query, then the upgrade's own query.
        assertEquals(2, queries.size());

        dialogController = Robolectric.buildActivity(VivoUpgradeActivityDialog.class, started[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView title = dialog.findViewById(R.id.vivo_upgrade_title);
        TextView positive = dialog.findViewById(R.id.vivo_upgrade_positive_btn);
        assertEquals("New version", title.getText().toString());
        assertEquals("Upgrade now", positive.getText().toString());

        positive.performClick();

        File apk = new File(FileBridge.getInstance().getDownloadDir() + "agent_new.apk");
        TextView installMessage = dialog.findViewById(R.id.vivo_upgrade_install_message);
        waitFor("the finished download", () -> apk.isFile() && installMessage.isShown());
        assertEquals(Collections.singletonList("/download/agent.apk"), downloads);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals("Install ready", installMessage.getText().toString());

        // Every activity start also starts AgentService a second later (AgentApplication.onActivityStarted).
        Intent service = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> DownloadService.class.getName().equals(i.getComponent().getClassName()))
                .findFirst().orElse(null);
        assertNotNull(service);
        DownloadService downloadService = Robolectric.buildService(DownloadService.class, service).create()
                .startCommand(0, 1).get();
        assertNotNull(shadowOf(downloadService).getLastForegroundNotification());
    }

    @Test
    public void equalVersionOffersNothing() throws Exception {
        offeredVersion = (int) installedVersion();
        AgentPreferences.putDefaultValue("new_version_code", 7);

        sendUpgradeBroadcast();

        waitFor("the query", () -> queries.size() == 1 && AgentPreferences.getDefaultValue("new_version_code", -1).equals(-1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(downloads.isEmpty());
        assertFalse(app.getSharedPreferences("upgrade_info", Context.MODE_PRIVATE).getBoolean("need_check_when_net_ok", true));
    }
    @Test
    public void withoutNetworkTheCheckWaitsForTheNetwork() throws Exception {
        offeredVersion = (int) installedVersion() + 5;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        sendUpgradeBroadcast();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.getSharedPreferences("upgrade_info", Context.MODE_PRIVATE).getBoolean("need_check_when_net_ok", false));
        Thread.sleep(200);
        assertTrue(queries.isEmpty());
    }

    @Test
    public void aServerErrorIsNotRetriedAndOffersNothing() throws Exception {
        offeredVersion = (int) installedVersion() + 5;
        queryStatus = 500;

        sendUpgradeBroadcast();

        waitFor("the failed query", () -> !queries.isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, queries.size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(downloads.isEmpty());
    }
    @Test
    public void checkFromSettingsReportsTheNewVersionAndOffersIt() throws Exception {
        offeredVersion = (int) installedVersion() + 3;
        String[] result = new String[1];

        VersionUpgradeManager.getInstance().startUpgradeCheck(app, 2, (hasNew, versionDesc) -> {
            if (hasNew) {
                result[0] = versionDesc;
            }
        });

        waitFor("the check result", () -> result[0] != null);
        assertEquals("9.9." + offeredVersion, result[0]);
        assertEquals("1", formValue(queries.get(0), "manual"));
        Intent[] started = new Intent[1];
        waitFor("the upgrade dialog", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VivoUpgradeActivityDialog.class.getName(), started[0].getComponent().getClassName());
        dialogController = Robolectric.buildActivity(VivoUpgradeActivityDialog.class, started[0]).setup();
    }
    @Test
    public void anAutomaticCheckWithinAMinuteUsesTheCachedAnswer() throws Exception {
        offeredVersion = (int) installedVersion();

        AgentPreferences.putDefaultValue("new_version_code", 7);
        sendUpgradeBroadcast();
        waitFor("the first answer", () -> AgentPreferences.getDefaultValue("new_version_code", -1).equals(-1));
        assertEquals(1, queries.size());
        AgentPreferences.putDefaultValue("new_version_code", 7);
        sendUpgradeBroadcast();
        waitFor("the cached answer", () -> AgentPreferences.getDefaultValue("new_version_code", -1).equals(-1));
        assertEquals(1, queries.size());

        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(61));
        sendUpgradeBroadcast();
        waitFor("a new query", () -> queries.size() == 2);
    }
}
