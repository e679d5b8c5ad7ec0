package com.vivo.agent;

import static com.vivo.agent.testing.SpeechStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.TtsRequestEvent;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.model.carddata.TimeSceneCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.request.AgentRequest;
import com.vivo.agent.testing.CardRequests;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.util.PhoneFinder;
import com.vivo.agent.util.SmartUnlockHelper;
import com.vivo.agent.view.activities.FindPhoneActivity;
import com.vivo.agent.view.activities.AIKeyUseGuideActivity;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.card.AnswerCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import standin.NluService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.Set;

/**
 * The core agent service: once created it is the service SmartVoiceManager's voice engines
 * run their queries through, and the requests SmartVoiceManager dispatches reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentServiceTest {

    private ServiceController<AgentService> controller;

    /** The AI service's NLU, bound by its action as the program binds it. */
    private NluService nlu;

    @Before
    public void setUp() {
        SmartVoiceManager.getInstance().setService(null);
        SmartVoiceManager.getInstance().stop();
        nlu = TypedQueries.bindNlu();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private AgentService startService() throws InterruptedException {
        controller = Robolectric.buildService(AgentService.class);
        AgentService service = controller.create().get();
        // this service's own start (off the main thread) has registered it and set its voice service
        waitFor(() -> EventBus.getDefault().isRegistered(service) && SmartVoiceManager.getInstance().getService() != null);
        return service;
    }

    @Test
    public void appSessionSurvivesSlotUpdateOnlyWithBothKeys() throws Exception {
        AgentService service = startService();
        service.putNluRequestSlot("app_id", "com.example.maps");
        service.putNluRequestSlot("app_wait", "1");
        service.putNluRequestSlot("stale", "x");
        Map<String, String> extras = new HashMap<>();
        extras.put("fresh", "y");

        service.updateNluRequestSlot(extras);

        assertTrue(service.isInAppSession());
        Map<String, String> slots = service.getCurrentNluSlots();
        assertEquals("y", slots.get("fresh"));
        assertFalse(slots.containsKey("stale"));

        service.removeNluRequestSlot("app_wait");
        service.updateNluRequestSlot(extras);
        assertFalse(service.isInAppSession());
        assertEquals("", service.getAppId());
    }

    @Test
    public void recognitionParametersOfTheLastRequestGoToTheEngines() throws Exception {
        AgentService service = startService();
        SmartVoiceManager.VoiceService voiceService = SmartVoiceManager.getInstance().getService();
        service.putNluRequestSlot("app_id", "com.example.music");

        service.startRecognizeBySender(3);

        assertEquals(3, voiceService.getRecognizeParam().getSenderType());
        assertEquals("com.example.music", voiceService.getRecognizeParam().getSlot().get("app_id"));
        assertEquals("60000", voiceService.getRecognizeParam().getSlot().get("key_vad_end_time"));
    }

    private static Uri insertReminder(String condition, String content, int repeat) {
        ContentValues values = new ContentValues();
        values.put("condition", condition);
        values.put("remind_time", 0L);
        values.put("task_content", content);
        values.put("repeat_task", repeat);
        values.put("ring_status", 0);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(DatabaseProvider.TIME_SCENE_URI, values);
    }

    private static int ringStatus(String content) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                DatabaseProvider.TIME_SCENE_URI, new String[]{"ring_status"}, "task_content = ?",
                new String[]{content}, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** A Bluetooth connection rings the Bluetooth reminders; one-off ones only once. */
    @Test
    public void bluetoothMissionRingsTheBluetoothReminders() throws Exception {
        AgentService service = startService();
        insertReminder("bluetooth", "take the charger", 0);
        insertReminder("bluetooth", "check the mail", 1);
        insertReminder("wifi", "sync photos", 0);

        CardRequests cards = CardRequests.register();
        service.onStartCommand(new Intent("com.vivo.agent.action.remind_bluetooth_mission"), 0, 1);
        waitFor(() -> ringStatus("take the charger") == 1);

        assertEquals(1, ringStatus("take the charger"));
        assertEquals(0, ringStatus("check the mail"));
        assertEquals(0, ringStatus("sync photos"));
        // They are shown on the remind card.
        waitFor(() -> cards.last() instanceof TimeSceneCardData);
        assertEquals(2, ((TimeSceneCardData) cards.last()).getTimeSceneList().size());
        EventDispatcher.getInstance().unregisterListener();
    }

    /** The rung reminders are said. */
    @Test
    public void bluetoothMissionSaysTheReminders() throws Exception {
        AgentService service = startService();
        insertReminder("bluetooth", "take the charger", 0);
        TtsRequests spoken = new TtsRequests();
        EventBus.getDefault().register(spoken);
        try {
            service.onStartCommand(new Intent("com.vivo.agent.action.remind_bluetooth_mission"), 0, 1);
            waitFor(() -> spoken.texts.contains("take the charger"));

            assertTrue(spoken.texts.toString(), spoken.texts.contains("take the charger"));
        } finally {
            EventBus.getDefault().unregister(spoken);
        }
    }

    /**
     * Find the phone by voice: the find-phone action opens the find-phone page, where the
     * phone rings until 59 s have passed; then the ringing stops and the page ends.
     */
    @Test
    public void findPhoneActionOpensTheFindPhonePage() throws Exception {
        AgentService service = startService();

        service.onStartCommand(new Intent("com.vivo.agent.action.find_phone"), 0, 1);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.vivo.agent.view.activities.FindPhoneActivity", started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(FindPhoneActivity.class, started).setup().get();
        Vibrator vibrator = (Vibrator) page.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(PhoneFinder.getInstance(page).isFinding() && shadowOf(vibrator).isVibrating());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        assertFalse(PhoneFinder.getInstance(page).isFinding() || shadowOf(vibrator).isVibrating());
        assertTrue(page.isFinishing());
    }

    /** Push messages: a tapped vpush runs its command, which reaches NLU. */
    @Test
    public void vpushClickSendsItsCommandToTheService() throws Exception {
        AgentService service = startService();

        service.onStartCommand(new Intent("com.vivo.agent.action.vpush.CONTENT_CLICK")
                .putExtra("command", "what is the weather"), 0, 1);
        waitFor(() -> nlu.getQueries().contains("what is the weather"));

        assertTrue(nlu.getQueries().contains("what is the weather"));
    }

    /** Receives the TTS requests that go out to the speech side. */
    public static class TtsRequests {
        final List<String> texts = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(TtsRequestEvent event) {
            texts.add(event.getText());
        }
    }

    /** Speak text for another app: the app's text goes out to be spoken. */
    @Test
    public void ttsServiceRequestIsSpoken() throws Exception {
        AgentService service = startService();
        TtsRequests requests = new TtsRequests();
        EventBus.getDefault().register(requests);
        try {
            AgentRequest request = new AgentRequest("your parcel has arrived", false,
                    "com.example.delivery", AgentRequest.REQUEST_TYPE_NORMAL);

            service.onStartCommand(new Intent("com.vivo.intent.action.JOVI_TTS_SERVICE")
                    .putExtra("tts_request", request), 0, 1);
            waitFor(() -> !requests.texts.isEmpty());

            assertEquals("your parcel has arrived", requests.texts.get(0));
        } finally {
            EventBus.getDefault().unregister(requests);
        }
    }

    /**
     * From the app's start: an app's speak request is spoken, then listening starts; with
     * speakTimes 2 and nothing said, it is spoken once more.
     */
    @Test
    public void aSpeakRequestIsListenedToAfterwardsAndSpokenAgainWhenNothingIsSaid() throws Exception {
        try (SpeechStart speech = SpeechStart.start()) {
            // A quiet room: some noise, below speech.
            byte[] quietRoom = new byte[3200];
            Arrays.fill(quietRoom, (byte) 1);
            SpeechStart.hear(quietRoom);
            AgentRequest request = new AgentRequest("your taxi is here", false,
                    "com.example.taxi", AgentRequest.REQUEST_TYPE_NORMAL);
            request.setSpeakTimes(2);
            speech.agent.get().onStartCommand(new Intent("com.vivo.intent.action.JOVI_TTS_SERVICE")
                    .putExtra("tts_request", request), 0, 1);
            // Recording started (status 24) once the request was spoken (status 18); five silent
            // seconds end it with no speech (status 7) and the request is spoken again.
            SpeechStart.waitFor(() -> speech.statuses.contains(24));
            SpeechStart.waitFor(() -> {
                SystemClock.sleep(100);
                return speech.statuses.contains(7);
            });
            // The request is spoken again to its end.
            SpeechStart.waitFor(() -> Collections.frequency(speech.statuses, 18) >= 2);
            assertTrue(speech.statuses.toString(), speech.statuses.indexOf(18) >= 0
                    && speech.statuses.indexOf(18) < speech.statuses.indexOf(24)
                    && speech.statuses.indexOf(24) < speech.statuses.indexOf(7));
            assertEquals(2, speech.tts.forms.size());
            assertTrue(speech.tts.forms.toString(), speech.tts.forms.get(1).contains("text=your taxi is here"));
        }
    }

    /** From the app's start: an app's in-call speak request is an ask: spoken, then listened for. */
    @Test
    public void anInCallSpeakRequestIsListenedForOnceSpoken() throws Exception {
        try (SpeechStart speech = SpeechStart.start()) {
            AgentRequest request = new AgentRequest("answer the call from Anna", false,
                    "com.android.incallui", AgentRequest.REQUEST_TYPE_INCALL);
            speech.agent.get().onStartCommand(new Intent("com.vivo.intent.action.JOVI_TTS_SERVICE")
                    .putExtra("tts_request", request), 0, 1);
            SpeechStart.waitFor(() -> !speech.asr.texts.isEmpty());
            assertTrue(speech.tts.forms.toString(), speech.tts.forms.get(0).contains("text=answer the call from Anna"));
            assertTrue(speech.statuses.toString(), speech.statuses.indexOf(18) >= 0
                    && speech.statuses.indexOf(18) < speech.statuses.indexOf(24));
        }
    }

    /** A voice session from a trigger: an app's wakeup opens the window and starts listening for it. */
    @Test
    public void appWakeupStartsListeningForTheApp() throws Exception {
        Privacy.agree(null);
        AgentService service = startService();
        SmartVoiceManager.VoiceService voiceService = SmartVoiceManager.getInstance().getService();

        service.onStartCommand(new Intent("com.vivo.intent.action_WAKE_UP_AGENT")
                .putExtra("app_id", "com.example.maps"), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, voiceService.getRecognizeParam().getSenderType());
        assertEquals("com.example.maps", voiceService.getRecognizeParam().getSlot().get("app_id"));
    }

    /** The first power-key press shows the key guide; after "Got it" a press starts listening. */
    @Test
    public void powerKeyShowsItsGuideOnceThenListens() throws Exception {
        Privacy.agree(null);
        Application app = RuntimeEnvironment.getApplication();
        AgentService service = startService();
        SmartVoiceManager.VoiceService voiceService = SmartVoiceManager.getInstance().getService();

        service.onStartCommand(new Intent("com.vivo.intent.action.WAKEUP_AGENT_BY_POWER"), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(AIKeyUseGuideActivity.class.getName(), guide.getComponent().getClassName());
        Robolectric.buildActivity(AIKeyUseGuideActivity.class, guide).setup().get()
                .findViewById(R.id.ai_key_guide_known).performClick();
        Object before = voiceService.getRecognizeParam();

        service.onStartCommand(new Intent("com.vivo.intent.action.WAKEUP_AGENT_BY_POWER"), 0, 2);
        waitFor(() -> voiceService.getRecognizeParam() != before);

        assertNotSame(before, voiceService.getRecognizeParam());
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(AIKeyUseGuideActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    /** The headset's voice command opens the window and starts listening. */
    @Test
    public void headsetVoiceCommandStartsListening() throws Exception {
        Privacy.agree(null);
        AgentService service = startService();
        SmartVoiceManager.VoiceService voiceService = SmartVoiceManager.getInstance().getService();
        Object before = voiceService.getRecognizeParam();

        service.onStartCommand(new Intent(Intent.ACTION_VOICE_COMMAND), 0, 1);
        waitFor(() -> voiceService.getRecognizeParam() != before);

        assertNotSame(before, voiceService.getRecognizeParam());
    }

    /**
     * Third-party voice command: the app's query runs, and the float window opens with it and its answer,
     * which comes at once.
     */
    @Test
    public void thirdPartyOpenVoiceRunsTheQuery() throws Exception {
        Privacy.agree(null);
        nlu.answer("use the 24 hour clock", "{\"sceneList\":[{\"action\":\"setting.date_format\","
                + "\"executable\":\"0\",\"screenLock\":\"1\",\"nlg\":\"{\\\"text\\\":\\\"Done 24\\\"}\","
                + "\"slot\":{\"date_format\":\"24\"}}]}");
        AgentService service = startService();

        service.onStartCommand(new Intent("com.vivo.intent.action.WAKEUP_AGENT_BY_THIRDPARTY")
                .putExtra("action", "openVoice").putExtra("query", "use the 24 hour clock"), 0, 1);

        assertEquals("Done 24", ((TextView) TypedQueries.shown(AnswerCardView.class).findViewById(R.id.text_content))
                .getText().toString());
        assertEquals("use the 24 hour clock", ((TextView) Windows.added(MinFloatWindowView.class)
                .findViewById(R.id.float_ask_text)).getText().toString());
        assertEquals(Collections.singletonList("use the 24 hour clock"), nlu.getQueries());
        assertEquals("24", Settings.System.getString(service.getContentResolver(), "time_12_24"));
        // Left alone, the window closes.
        TypedQueries.waitFor(() -> Windows.find(MinFloatWindowView.class) == null);
        assertNull(Windows.find(MinFloatWindowView.class));
    }

    /** While a command asks the user: an answer that isn't a confirm text goes to NLU once. */
    @Test
    public void anAnswerToAnAskReachesNluOnce() throws Exception {
        Privacy.agree(null);
        AgentService service = startService();
        EventDispatcher.getInstance().requestAsk("which city?", true, false);

        service.onStartCommand(new Intent("com.vivo.intent.action.WAKEUP_AGENT_BY_THIRDPARTY")
                .putExtra("action", "openVoice").putExtra("query", "paris"), 0, 1);
        waitFor(() -> nlu.getQueries().contains("paris"));

        assertEquals(Collections.singletonList("paris"), nlu.getQueries());
        assertFalse(EventDispatcher.getInstance().isAsk());
    }

    /** The power-key guide: the guide dialog shows and is marked as shown. */
    @Test
    public void powerKeyGuideShowsTheGuideDialog() throws Exception {
        AgentService service = startService();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        service.onStartCommand(new Intent("com.vivo.intent.action.POWER_KEY_GUIDE"), 0, 1);
        waitFor(() -> Settings.System.getInt(resolver, "vivo_jovi_power_wakeup_guide_shown", 0) == 1);

        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, Settings.System.getInt(resolver, "vivo_jovi_power_wakeup_guide_shown", 0));
    }

    /** Smart lock: a trusted lock's connection posts the trust notification; its disconnection removes it. */
    @Test
    public void smartLockConnectPostsTheTrustNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AgentPreferences.commitDefaultValue("smartlock_pref", true);
        Set<String> ids = new HashSet<>();
        ids.add("00:11:22:33:44:55");
        app.getSharedPreferences("smartlock", Context.MODE_PRIVATE).edit().putStringSet("smartlock_ids", ids).commit();
        BluetoothDevice lock = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(lock).setName("Front door");
        shadowOf(lock).setConnected(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(lock));
        AgentService service = startService();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onStartCommand(new Intent("com.vivo.intent.action.SMARTLOCK_CONNECT")
                .putExtra("smartlock_device", "Front door"), 0, 1);
        assertNotNull(shadowOf(manager).getNotification(1002));
        assertEquals("Front door", SmartUnlockHelper.sTrustAgentTag);

        service.onStartCommand(new Intent("com.vivo.intent.action.SMARTLOCK_DISCONNECT"), 0, 2);
        assertNull(shadowOf(manager).getNotification(1002));
    }
}
