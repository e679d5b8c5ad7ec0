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
import android.preference.Preference;
import android.widget.TextView;

import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;
import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.chain.QueryTaskManager;
import com.vivo.upgradelibrary.common.modulebridge.FileBridge;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.UpgradeServer;

/**
 * Self-upgrade: the upgrade broadcast reaches AutoUpdateReceiver, VersionUpgradeManager
 * asks the upgrade server (a stand-in on 127.0.0.1, reached through the query URL setting), and a
 * newer version is offered in VivoUpgradeActivityDialog; its "upgrade now" button downloads the
 * file, shown by DownloadService. The stand-in answers stat 210 only for a version newer than the
 * one the request names, as the server does.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpgradeJobTest {
    private static final byte[] APK = "new version of the app".getBytes(StandardCharsets.UTF_8);

    private UpgradeServer server;
    private int offeredVersion;
    private Application app;
    private ActivityController<VivoUpgradeActivityDialog> dialogController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // What the app's own start launched is not part of the job.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        server = new UpgradeServer().start();
        System.setProperty(ModuleManager.QUERY_URL_PROPERTY, server.url());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The assistant is in front, the moment the automatic check may offer the upgrade.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, EngineSettingsMainActivity.class);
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
        server.stop();
        System.clearProperty(ModuleManager.QUERY_URL_PROPERTY);
    }

    /** The server offers this version, "9.9.<version>", as file agent_new. */
    private int offer(int version) {
        server.offer(1, version, "9.9." + version, "agent_new", "Fixes", APK);
        return version;
    }

    private long installedVersion() throws Exception {
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
    }

    /**
     * Runs the main looper until the condition holds (10 s at most).
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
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
        offeredVersion = offer((int) installedVersion() + 5);

        sendUpgradeBroadcast();

        Intent[] started = new Intent[1];
        waitFor("the upgrade dialog", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VivoUpgradeActivityDialog.class.getName(), started[0].getComponent().getClassName());
        assertEquals(offeredVersion, AgentPreferences.getDefaultValue("new_version_code", -1));
        // One automatic query, then the upgrade's own query.
        assertEquals(2, server.queries.size());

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
        assertEquals(Collections.singletonList("/download/agent_new.apk"), server.downloads);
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
        offeredVersion = offer((int) installedVersion());
        AgentPreferences.putDefaultValue("new_version_code", 7);

        sendUpgradeBroadcast();

        waitFor("the query", () -> server.queries.size() == 1 && AgentPreferences.getDefaultValue("new_version_code", -1).equals(-1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.downloads.isEmpty());
        assertFalse(app.getSharedPreferences("upgrade_info", Context.MODE_PRIVATE).getBoolean("need_check_when_net_ok", true));
    }
    @Test
    public void withBuriedPointsDisabledTheQueryReportsNoEvent() throws Exception {
        offeredVersion = offer((int) installedVersion());
        new UpgradeModleBuilder.Builder().setBuriedPointEnabled(false);
        try {
            sendUpgradeBroadcast();

            waitFor("the answer", () -> server.queries.size() == 1 && !QueryTaskManager.getInstance().isQuerying());
            assertEquals("[]", ShadowLog.getLogsForTag("VivoUpgrade.UpgradeReporter").stream()
                    .map(l -> l.msg).collect(java.util.stream.Collectors.toList()).toString());
        } finally {
            new UpgradeModleBuilder.Builder().setBuriedPointEnabled(true);
        }
    }

    @Test
    public void withoutNetworkTheCheckWaitsForTheNetwork() throws Exception {
        offeredVersion = offer((int) installedVersion() + 5);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        sendUpgradeBroadcast();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.getSharedPreferences("upgrade_info", Context.MODE_PRIVATE).getBoolean("need_check_when_net_ok", false));
        Thread.sleep(200);
        assertTrue(server.queries.isEmpty());
    }

    @Test
    public void aServerErrorIsNotRetriedAndOffersNothing() throws Exception {
        offeredVersion = offer((int) installedVersion() + 5);
        server.status(500);

        sendUpgradeBroadcast();

        waitFor("the failed query", () -> !server.queries.isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.queries.size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.downloads.isEmpty());
    }
    @Test
    public void checkFromSettingsReportsTheNewVersionAndOffersIt() throws Exception {
        offeredVersion = offer((int) installedVersion() + 3);
        String[] result = new String[1];

        VersionUpgradeManager.getInstance().startUpgradeCheck(app, 2, (hasNew, versionDesc) -> {
            if (hasNew) {
                result[0] = versionDesc;
            }
        });

        waitFor("the check result", () -> result[0] != null);
        assertEquals("9.9." + offeredVersion, result[0]);
        assertEquals("1", UpgradeServer.formValue(server.queries.get(0), "manual"));
        Intent[] started = new Intent[1];
        waitFor("the upgrade dialog", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VivoUpgradeActivityDialog.class.getName(), started[0].getComponent().getClassName());
        dialogController = Robolectric.buildActivity(VivoUpgradeActivityDialog.class, started[0]).setup();
    }
    @Test
    public void checkUpdateOnTheSettingsPageWithTheLatestInstalledShowsNoNewVersion() throws Exception {
        offeredVersion = offer((int) installedVersion());
        // A normal permission, which the device grants at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        EngineSettingsMainActivity settings = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup().get();
        Preference checkUpdate = settings.findPreference("check_update");

        settings.onPreferenceClick(checkUpdate);

        waitFor("the answer", () -> server.queries.size() == 1 && !QueryTaskManager.getInstance().isQuerying());
        shadowOf(Looper.getMainLooper()).idle();
        String summary = checkUpdate.getSummary().toString();
        assertFalse(summary, summary.startsWith("New version"));
    }
    @Test
    public void anAutomaticCheckWithinAMinuteUsesTheCachedAnswer() throws Exception {
        offeredVersion = offer((int) installedVersion());

        AgentPreferences.putDefaultValue("new_version_code", 7);
        sendUpgradeBroadcast();
        waitFor("the first answer", () -> AgentPreferences.getDefaultValue("new_version_code", -1).equals(-1));
        assertEquals(1, server.queries.size());
        AgentPreferences.putDefaultValue("new_version_code", 7);
        sendUpgradeBroadcast();
        waitFor("the cached answer", () -> AgentPreferences.getDefaultValue("new_version_code", -1).equals(-1));
        assertEquals(1, server.queries.size());

        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(61));
        sendUpgradeBroadcast();
        waitFor("a new query", () -> server.queries.size() == 2);
    }

    @Test
    public void aDownloadFailingAfterDownloadInBackgroundShowsTheFailureInTheDialogAgain() throws Exception {
        offeredVersion = offer((int) installedVersion() + 5);
        server.holdDownloads();
        sendUpgradeBroadcast();
        Intent[] started = new Intent[1];
        waitFor("the upgrade dialog", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        dialogController = Robolectric.buildActivity(VivoUpgradeActivityDialog.class, started[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView positive = ShadowDialog.getLatestDialog().findViewById(R.id.vivo_upgrade_positive_btn);
        positive.performClick();
        waitFor("the download request", () -> !server.downloads.isEmpty());
        assertTrue(positive.getText().toString(), positive.getText().toString().startsWith("Download in background"));

        positive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogController.get().isFinishing());
        server.answerDownloads(500);

        waitFor("the dialog started again", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VivoUpgradeActivityDialog.class.getName(), started[0].getComponent().getClassName());
        dialogController = Robolectric.buildActivity(VivoUpgradeActivityDialog.class, started[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.vivo_upgrade_error_message);
        assertEquals("Download failed", error.getText().toString());
        assertTrue(error.isShown());
    }
}
