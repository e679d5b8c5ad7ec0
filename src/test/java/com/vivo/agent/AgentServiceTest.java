package com.vivo.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.report.SmartVoiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Job 2, the core agent service: once created it is the service SmartVoiceManager's voice engines
 * run their queries through, and the requests SmartVoiceManager dispatches reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentServiceTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ServiceController<AgentService> controller;

    @Before
    public void setUp() {
        SmartVoiceManager.getInstance().setService(null);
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
        waitFor(() -> SmartVoiceManager.getInstance().getService() != null);
        return service;
    }

    @Test
    public void textQueryReachesTheServiceThroughSmartVoiceManager() throws Exception {
        startService();
        SmartVoiceManager.VoiceService voiceService = SmartVoiceManager.getInstance().getService();
        assertNotNull(voiceService);
        assertTrue(voiceService.isRunning());

        SmartVoiceManager.getInstance().recognize("turn on the flashlight", null);

        assertTrue(voiceService.contains("turn on the flashlight"));
        assertFalse(voiceService.contains("turn off the flashlight"));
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

    /** Job 39: a Bluetooth connection rings the Bluetooth reminders; one-off ones only once. */
    @Test
    public void bluetoothMissionRingsTheBluetoothReminders() throws Exception {
        AgentService service = startService();
        insertReminder("bluetooth", "take the charger", 0);
        insertReminder("bluetooth", "check the mail", 1);
        insertReminder("wifi", "sync photos", 0);

        service.onStartCommand(new Intent("com.vivo.agent.action.remind_bluetooth_mission"), 0, 1);
        waitFor(() -> ringStatus("take the charger") == 1);

        assertEquals(1, ringStatus("take the charger"));
        assertEquals(0, ringStatus("check the mail"));
        assertEquals(0, ringStatus("sync photos"));
    }

    /** Job 47 (find the phone by voice): the find-phone action opens the find-phone page. */
    @Test
    public void findPhoneActionOpensTheFindPhonePage() throws Exception {
        AgentService service = startService();

        service.onStartCommand(new Intent("com.vivo.agent.action.find_phone"), 0, 1);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.vivo.agent.view.activities.FindPhoneActivity", started.getComponent().getClassName());
    }

    /** Job 11 (push messages): a tapped vpush runs its command, which reaches the service as a text request. */
    @Test
    public void vpushClickSendsItsCommandToTheService() throws Exception {
        AgentService service = startService();
        SmartVoiceManager.VoiceService voiceService = SmartVoiceManager.getInstance().getService();

        service.onStartCommand(new Intent("com.vivo.agent.action.vpush.CONTENT_CLICK")
                .putExtra("command", "what is the weather"), 0, 1);
        waitFor(() -> voiceService.contains("what is the weather"));

        assertTrue(voiceService.contains("what is the weather"));
    }
}
