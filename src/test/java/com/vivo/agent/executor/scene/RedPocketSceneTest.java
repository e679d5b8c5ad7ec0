package com.vivo.agent.executor.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.testing.AgentStart;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.request.Param;
import com.vivo.vipc.databus.request.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Smart-scene commands: a recognised "scene.red_pocket" command, dispatched on the bus
 * (PayloadSender) like every command, goes through IntentExecutor, IntentParserManager and the
 * scene command builder to RedPocketHandler. It turns the assistant app's reminder on over its vipc
 * data bus (a stand-in producer here) and shows the switch card, or opens the assistant's
 * red-packet page; with the status-bar AI switch off it first asks to turn that on, and the user's
 * yes turns it on.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPocketSceneTest {

    /** Stand-in for the assistant app's vipc producer: records each request. */
    public static class AssistantProducer extends ContentProvider {
        static final List<String> requests = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            extras.setClassLoader(Param.class.getClassLoader());
            Param param = extras.getParcelable("param");
            requests.add(arg + " " + param.getHeaders().get("request_code") + " " + param.getStringData());
            Bundle result = new Bundle();
            result.putParcelable("response", Response.obtainData("{\"retcode\":200}"));
            return result;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private final List<BaseCardData> cards = Collections.synchronizedList(new ArrayList<>());
    /** The states that end a command (success, failure, waiting for the user), as the agent gets them. */
    private final List<Integer> answers = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo assistant = new PackageInfo();
        assistant.packageName = "com.vivo.assistant";
        assistant.versionCode = 50000;
        shadowOf(app.getPackageManager()).installPackage(assistant);
        BusConfig.init(app);
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.vivo.assistant.vipc";
        info.packageName = "com.vivo.assistant";
        info.name = AssistantProducer.class.getName();
        Robolectric.buildContentProvider(AssistantProducer.class).create(info);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        AssistantProducer.requests.clear();
        shadowOf(app).clearNextStartedActivities();
        // the agent service's start creates the voice engine, and with it IntentExecutor
        AgentStart.start();
        EventDispatcher.getInstance().registerListener(new Cards());
    }

    @After
    public void tearDown() {
        EventDispatcher.getInstance().unregisterListener();
    }

    /**
     * Dispatches a red-packet command with one slot as the speech side does, and waits until the
     * command is answered and done holds.
     */
    private void dispatch(String slotName, String slotValue, BooleanSupplier done) throws Exception {
        int answeredBefore = answers.size();
        Map<String, String> slot = new HashMap<>();
        slot.put(slotName, slotValue);
        SceneItem scene = new SceneItem("scene.red_pocket", "0", "1", "{\"text\":\"Red packet reminder done\"}",
                null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-28");
        PayloadSender.dispatch(payload);
        for (int i = 0; i < 300 && (answers.size() == answeredBefore || !done.getAsBoolean()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aRedPocketCommandAsksForTheAiSwitchThenTurnsTheReminderOnAndOpensThePage() throws Exception {
        // With the status-bar AI switch off the user is asked first; the yes turns it on.
        Settings.System.putInt(app.getContentResolver(), "status_bar_ai_enable", 0);
        dispatch("operation", "open", () -> true);
        assertTrue(cards.get(cards.size() - 1) instanceof SelectCardData);
        assertEquals("userinteraction", EventDispatcher.getInstance().getLastResult());
        assertTrue(AssistantProducer.requests.isEmpty());

        dispatch("confirm", "1", () -> true);
        assertEquals("1", Settings.System.getString(app.getContentResolver(), "status_bar_ai_enable"));
        assertEquals(27, ((SettingsSwitchCardData) cards.get(cards.size() - 1)).getType());
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

        // Now the reminder is turned on in the assistant app and the switch card shows it.
        dispatch("operation", "open", () -> AssistantProducer.requests.size() >= 2);
        assertEquals(2, AssistantProducer.requests.size());
        // The two requests run on worker threads, so they may arrive in either order.
        Set<Integer> switches = new HashSet<>();
        for (String request : AssistantProducer.requests) {
            String[] parts = request.split(" ", 3);
            assertEquals("biz_general", parts[0]);
            assertEquals("105000", parts[1]);
            switches.add(new JSONObject(parts[2]).getInt("set_switch"));
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), switches);
        SettingsSwitchCardData card = (SettingsSwitchCardData) cards.get(cards.size() - 1);
        assertEquals(44, card.getType());
        assertTrue(card.isOn());
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

        // "set" opens the assistant's red-packet page.
        Intent[] page = new Intent[1];
        dispatch("operation", "set", () -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        assertEquals("assistant://vivo.com/guide?to=envelope&from=jovi_voice", page[0].getDataString());
        assertEquals("success", EventDispatcher.getInstance().getLastResult());
    }

    private class Cards implements EventDispatcher.EventDispatchListener {
        @Override public boolean isInAppSession() { return false; }
        @Override public void onSpeechStatusChanged(SpeechStatusEvent speechStatusEvent) { }
        @Override public void cancelRecognize(int cancelReason) { }
        @Override public void updateNluRequestSlot(Map<String, String> extras) { }
        @Override public void putNluRequestSlot(String key, String value) { }
        @Override public void removeNluRequestSlot(String key) { }
        @Override public void addCardView(BaseCardData cardData) { cards.add(cardData); }
        @Override public void requestNlg(String text, boolean autoStopFloatMsg, boolean forceLocal) { }
        @Override public void requestNlg(Uri audioUrl) { }
        @Override public void requestNlgWithEmotion(String text, String emotion, boolean autoStopFloatMsg, boolean forceLocal) { }
        @Override public void receiveState(int type) {
            if (type == EventDispatcher.STATE_SUCCESS || type == EventDispatcher.STATE_FAILURE
                    || type == EventDispatcher.STATE_INTERACTION) {
                answers.add(type);
            }
        }
        @Override public void removeAndNlg(String text) { }
    }
}
