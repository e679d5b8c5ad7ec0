package com.vivo.agent.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.vivo.agent.AgentService;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.testing.Privacy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Unified-config update: AgentService registers PropertiesReceiver at runtime; the
 * update-finished broadcast for the hot-words identifier makes it read the config provider and
 * store the newer hot words and ASR/TTS replace lists.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertiesReceiverTest {
    private static final String ACTION = "com.vivo.daemonService.unifiedconfig.update_finish_broadcast_AiAgent";
    // without the config engine package installed, the daemon service's provider is asked
    private static final String AUTHORITY = "com.vivo.daemonservice.unifiedconfigprovider";

    /** The daemon service's config provider: one row per stored config file. */
    public static class ConfigProvider extends ContentProvider {
        static volatile String version = "3";
        static volatile String content = "";
        static final AtomicInteger readsDone = new AtomicInteger();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String identifier = selectionArgs[selectionArgs.length - 1];
            boolean hotWords = "com.vivo.agent_hot_words".equals(identifier);
            MatrixCursor cursor = new MatrixCursor(new String[]{"id", "identifier", "fileversion", "filecontent"}) {
                @Override
                public void close() {
                    super.close();
                    if (hotWords) {
                        readsDone.incrementAndGet();
                    }
                }
            };
            if (hotWords) {
                cursor.addRow(new Object[]{"1", identifier, version, content.getBytes(StandardCharsets.UTF_8)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private ServiceController<AgentService> controller;

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String hotWords(String key) {
        return String.valueOf(AgentPreferences.getValue("hot_words_list", key, ""));
    }

    private static boolean registered(Application app) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof PropertiesReceiver
                    && wrapper.getIntentFilter().hasAction(ACTION)) {
                return true;
            }
        }
        return false;
    }

    private static void sendUpdate(Application app) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("identifiers", new String[]{"com.vivo.agent_hot_words"});
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(ConfigProvider.class, AUTHORITY);
        // the user has confirmed the first-use dialog: config updates are allowed
        Privacy.agree(null);
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(AgentService.class);
        controller.create();
        waitFor("PropertiesReceiver registered", () -> registered(app));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void hotWordsUpdateStoresTheNewerLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigProvider.version = "3";
        ConfigProvider.content = "<resources>"
                + "<string-array name=\"hotwords\"><item>flashlight</item><item>alarm</item></string-array>"
                + "<string-array name=\"replace_src_asr\"><item>jo we</item></string-array>"
                + "<string-array name=\"replace_dest_asr\"><item>jovi</item></string-array>"
                + "</resources>";

        sendUpdate(app);
        // the save status is written last, once the whole file is stored
        waitFor("hot words saved", PropertiesReceiver::hasSavedHotWords);

        assertEquals("3", hotWords("hot_words_version"));
        assertEquals("flashlight&alarm&", hotWords("hot_words_config"));
        assertEquals("jo we&", hotWords("replace_src_asr_config"));
        assertEquals("jovi&", hotWords("replace_dest_asr_config"));
    }

    /** A row whose version is not newer than the stored one leaves the stored lists as they are. */
    @Test
    public void rowOfTheStoredVersionIsNotApplied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigProvider.version = "5";
        ConfigProvider.content = "<resources><string-array name=\"hotwords\"><item>weather</item></string-array></resources>";
        int before = ConfigProvider.readsDone.get();
        sendUpdate(app);
        waitFor("first row read", () -> ConfigProvider.readsDone.get() > before);
        assertEquals("5", hotWords("hot_words_version"));
        int reads = ConfigProvider.readsDone.get();

        ConfigProvider.content = "<resources><string-array name=\"hotwords\"><item>music</item></string-array></resources>";
        sendUpdate(app);
        waitFor("second row read", () -> ConfigProvider.readsDone.get() > reads);

        assertEquals("weather&", hotWords("hot_words_config"));
        assertEquals("5", hotWords("hot_words_version"));
    }
}
