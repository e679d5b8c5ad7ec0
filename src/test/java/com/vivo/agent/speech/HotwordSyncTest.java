package com.vivo.agent.speech;

import static com.vivo.agent.testing.SpeechStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;

import com.vivo.agent.asr.ISpeechSdkInitListener;
import com.vivo.agent.asr.SpeechSdkInit;
import com.vivo.agent.asr.recognizeprocess.IAsrInitListener;
import com.vivo.agent.asr.recognizeprocess.Recognizer;
import com.vivo.agent.asr.utils.SpeechSdkParams;
import com.vivo.agent.receiver.PropertiesReceiver;
import com.vivo.agent.speech.sync.AppUploader;
import com.vivo.agent.speech.sync.HotwordUploader;
import com.vivo.agent.testing.SpeechStart;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import standin.HotwordServer;

/**
 * ASR vocabulary sync: the speech SDK is initialised as SmartVoiceService does it
 * (SpeechSdkInit), the web-api recognizer is created, and a hotword list goes through the
 * UpdateSlotHandler as SmartVoiceService.setHotwords hands it over. The upload reaches a stand-in
 * upload server on 127.0.0.1, named by the property jovi_vivo_hotword_host.
 */
@RunWith(RobolectricTestRunner.class)
public class HotwordSyncTest {

    private HotwordServer server;

    @Before
    public void setUp() throws Exception {
        server = new HotwordServer().answer(0).start();
        ShadowSystemProperties.override("jovi_vivo_hotword_host", server.url());
    }

    @After
    public void tearDown() {
        SpeechSdkInit.destorySDK();
        server.stop();
    }

    private Recognizer initRecognizer() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SpeechSdkParams params = new SpeechSdkParams();
        params.vaid = "vaid-1";
        params.onlyId = "";
        params.property = "PD2000";
        params.productName = "PD2000";
        params.productVersion = "1.0";
        params.versionCode = "100";
        params.pkgName = app.getPackageName();
        params.isNetEnable = true;
        AtomicInteger sdk = new AtomicInteger();
        SpeechSdkInit.initSpeechSdk(app, params, new ISpeechSdkInitListener() {
            @Override
            public void onInitSuccess() {
                sdk.set(1);
            }

            @Override
            public void onInitFailed(int code, String message) {
                sdk.set(-code);
            }
        });
        waitFor(() -> sdk.get() != 0);
        assertEquals(1, sdk.get());

        AtomicInteger engine = new AtomicInteger(-1);
        Bundle args = new Bundle();
        args.putInt("params_key_engine_type", 2);
        args.putBoolean("params_key_new_appid", false);
        Recognizer recognizer = Recognizer.Creator.createRecognizer(args, new IAsrInitListener() {
            @Override
            public void onSuccess(int engineType) {
                engine.set(engineType);
            }

            @Override
            public void onFail(int engineType, int what, String message) {
                engine.set(-what);
            }
        });
        waitFor(() -> engine.get() != -1);
        assertEquals(2, engine.get());
        return recognizer;
    }

    @Test
    public void hotwordsAreUploadedAndRemembered() throws Exception {
        Recognizer recognizer = initRecognizer();

        new UpdateSlotHandler().addTask(recognizer, new SlotUpdateTask(1,
                new String[]{"小明", "导航回家", "小明", "", "一个超过了十五个字的非常长的热词不会上传的"}, null));

        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("speech_sdk_sp", Context.MODE_PRIVATE);
        waitFor(() -> sp.getBoolean("hot_word_result", false));

        assertEquals(1, server.bodies.size());
        String form = URLDecoder.decode(server.bodies.get(0), "UTF-8");
        assertTrue(form, form.contains("vaid=vaid-1"));
        assertTrue(form, form.contains("model=PD2000"));
        assertTrue(form, form.matches("(?s).*dataInfo=[^&]+&encAesKey=[^&]+.*&flag=[^&]+"));
        // Deduplicated, the empty and the too long word dropped, sorted.
        assertEquals("[\"导航回家\",\"小明\"]", sp.getString("hot_word", null));
        assertTrue(sp.getBoolean("hot_word_result", false));
    }

    @Test
    public void sameListIsNotSentAgainButAFailedOneIs() throws Exception {
        Recognizer recognizer = initRecognizer();
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("speech_sdk_sp", Context.MODE_PRIVATE);

        server.answer(1);
        UpdateSlotHandler handler = new UpdateSlotHandler();
        handler.addTask(recognizer, new SlotUpdateTask(1, new String[]{"打开蓝牙"}, null));
        waitFor(() -> server.bodies.size() == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, sp.getBoolean("hot_word_result", true));

        // The server refused: the same list is uploaded again.
        server.answer(0);
        handler.addTask(recognizer, new SlotUpdateTask(1, new String[]{"打开蓝牙"}, null));
        waitFor(() -> sp.getBoolean("hot_word_result", false));
        assertEquals(2, server.bodies.size());

        // Accepted now: the same list again sends nothing.
        handler.addTask(recognizer, new SlotUpdateTask(1, new String[]{"打开蓝牙"}, null));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.bodies.size());
        assertNotNull(sp.getString("hot_word", null));
    }

    /** The unified-config app's provider: one hot words file. */
    public static class ConfigProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"id", "identifier", "fileversion", "filecontent"});
            cursor.addRow(new Object[]{"1", "com.vivo.agent_hot_words", "2", ("<resources><string-array name=\"hotwords\">"
                    + "<item>天气预报</item></string-array></resources>").getBytes(StandardCharsets.UTF_8)});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Contacts and app names go up together, with the hot words of the unified config. */
    @Test
    public void contactsAppNamesAndConfiguredHotWordsGoUpTogether() throws Exception {
        initRecognizer();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ConfigProvider.class, "com.vivo.daemonservice.unifiedconfigprovider");
        // As the agent service does at its start.
        PropertiesReceiver.updateAllConfigs(app);
        SharedPreferences sp = app.getSharedPreferences("speech_sdk_sp", Context.MODE_PRIVATE);

        HotwordUploader contacts = new HotwordUploader();
        contacts.upload(HotwordUploader.CONTACTS, new String[]{"小明"});
        waitFor(() -> sp.getBoolean("hot_word_result", false));
        new AppUploader().upload("com.example", 1, true);
        waitFor(() -> server.bodies.size() == 2 && sp.getBoolean("hot_word_result", false));

        String words = sp.getString("hot_word", null);
        // The app's own launcher entry is the one app name.
        assertEquals(words, 3, new JSONArray(words).length());
        assertTrue(words, words.contains("小明") && words.contains("天气预报"));
    }

    /** Alice Moreau and Bruno Keller, read only once the first upload has reached the server. */
    public static class Contacts extends ContentProvider {
        static volatile HotwordServer after;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            try {
                for (int i = 0; i < 1500 && after.bodies.isEmpty(); i++) {
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Alice Moreau"});
            cursor.addRow(new Object[]{"Bruno Keller"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * From the app's start: the app names go up first and the server is slow to answer them; the
     * contacts, read meanwhile, still go up after them, so the list the server holds in the end is
     * the last one the SDK sent (the forms are encrypted: that is the one it keeps as sent), with
     * every contact and app name.
     */
    @Test
    public void vocabularySentAtStartHoldsContactsAndAppNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Contacts.after = server;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        install(app, "com.example.notepad", "Notepad");
        install(app, "com.example.maps", "Atlas Maps");
        server.answerFirstAfter(2000);
        SharedPreferences sp = app.getSharedPreferences("speech_sdk_sp", Context.MODE_PRIVATE);
        try (SpeechStart start = SpeechStart.start()) {
            waitFor(() -> server.bodies.size() >= 2 && server.accepted.size() == server.bodies.size());
        }

        assertEquals("the server holds the last list sent", server.bodies.get(server.bodies.size() - 1),
                server.accepted.get(server.accepted.size() - 1));
        String words = sp.getString("hot_word", null);
        assertEquals("[\"Alice Moreau\",\"Atlas Maps\",\"Bruno Keller\",\"Jovi\",\"Notepad\"]", words);
    }

    private static void install(Application app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }
}
