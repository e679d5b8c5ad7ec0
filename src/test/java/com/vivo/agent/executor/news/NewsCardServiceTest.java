package com.vivo.agent.executor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vivo.agent.R;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.event.TtsRequestEvent;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.NewsCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.testing.CardRequests;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.NluService;

/**
 * news.news_broadcast shows a news group and the news card service reads it item after
 * item, with a notification; news.news_control steers the reading.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsCardServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> spoken = new ArrayList<>();
    private ServiceController<NewsCardService> controller;
    private NewsCardService service;
    private CardRequests requests;

    @Subscribe
    public void onTts(TtsRequestEvent event) {
        if (event.getType() == TtsRequestEvent.TYPE_SPEAK) {
            spoken.add(event.getText());
        }
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        requests = CardRequests.register();
        // The system binds the news card service when the manager asks for it.
        controller = Robolectric.buildService(NewsCardService.class).create();
        service = controller.get();
        Intent bind = new Intent().setClass(app, NewsCardService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, NewsCardService.class), service.onBind(bind));
        // As on a device, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void tearDown() {
        NewsCardServiceManager.getInstance().exitNewsCard(false);
        controller.destroy();
        EventDispatcher.getInstance().unregisterListener();
        EventBus.getDefault().unregister(this);
    }

    private static void send(String action, String display, Map<String, String> slot) {
        SceneItem scene = new SceneItem(action, "0", "1", null, display, null, slot);
        IntentParserManager.getInstance().onPayloadEvent(
                new PayloadDispatcherEvent(new VerticalsPayload(Collections.singletonList(scene))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void broadcast(String count, String... titles) {
        StringBuilder content = new StringBuilder();
        for (String title : titles) {
            content.append(content.length() == 0 ? "" : ",").append("{\"trackTitle\":\"").append(title).append("\"}");
        }
        Map<String, String> slot = new HashMap<>();
        slot.put("category_name", "Headlines");
        slot.put("current_page", "0");
        slot.put("count", count);
        send("news.news_broadcast", "{\"content\":[" + content + "]}", slot);
    }

    private static void control(String operation) {
        Map<String, String> slot = new HashMap<>();
        slot.put("operation", operation);
        send("news.news_control", null, slot);
    }

    private String notificationTitle() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void broadcastReadsTheGroupInSequenceAndControlSteersIt() {
        broadcast("2", "Rain tomorrow", "Market opens");

        NewsCardData card = (NewsCardData) requests.last();
        assertEquals("Headlines", card.getCategoryName());
        assertEquals(2, card.getNews().size());
        assertEquals(Collections.singletonList("Rain tomorrow"), spoken);
        assertEquals("Rain tomorrow", notificationTitle());
        assertTrue(NewsCardServiceManager.getInstance().isPlaying());

        // The first item is read out: the next one follows.
        SmartVoiceManager.getInstance().onSpeakCompleted(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Market opens", spoken.get(spoken.size() - 1));
        assertEquals("Market opens", notificationTitle());

        control("pause");
        assertFalse(NewsCardServiceManager.getInstance().isPlaying());
        control("resume");
        assertTrue(NewsCardServiceManager.getInstance().isPlaying());
        assertEquals("Market opens", spoken.get(spoken.size() - 1));
        // The group is all there is: no item after the last.
        control("next");
        assertEquals(service.getString(R.string.toast_last_item), ShadowToast.getTextOfLatestToast());

        control("rewind");
        assertEquals("not_support", EventDispatcher.getInstance().getLastResult());

        control("exit");
        assertFalse(NewsCardServiceManager.getInstance().isPlaying());
        assertNull(notificationTitle());
        assertEquals(app.getString(R.string.news_exited), ((AnswerCardData) requests.last()).getTextContent().toString());
    }

    private static String answer(String action, String display, String slots) {
        return "{\"sessionId\":\"news\",\"sceneList\":[{\"action\":\"" + action + "\",\"executable\":\"0\","
                + "\"screenLock\":\"1\",\"nlg\":\"{}\",\"display\":" + JSONObject.quote(display)
                + ",\"slot\":" + slots + "}]}";
    }

    private static String group(String... titles) {
        StringBuilder content = new StringBuilder();
        for (String title : titles) {
            content.append(content.length() == 0 ? "" : ",").append("{\"trackTitle\":\"").append(title).append("\"}");
        }
        return answer("news.news_broadcast", "{\"content\":[" + content + "]}",
                "{\"category_name\":\"Headlines\",\"current_page\":\"0\",\"count\":\"" + titles.length + "\"}");
    }

    /** The texts the TTS host was asked to speak, in order. */
    private static List<String> spokenByHost(SpeechStart speech) {
        List<String> texts = new ArrayList<>();
        for (String form : speech.tts.forms) {
            Matcher text = Pattern.compile("(?:^|&)text=([^&]*)").matcher(form);
            if (text.find()) {
                texts.add(text.group(1));
            }
        }
        return texts;
    }

    /** When the TTS host was asked to speak text, by its own clock. */
    private static long askedAt(SpeechStart speech, String text) {
        return speech.tts.arrivals.entrySet().stream()
                .filter(form -> form.getKey().matches("(.*&)?text=" + Pattern.quote(text) + "(&.*)?"))
                .findFirst().get().getValue();
    }

    /**
     * From the app's start: a spoken news request reads all four items to the TTS host, in
     * order, each to its end; "next" during an item reads the next one to its end, then the one
     * after it; "stop" during a reading stops it.
     */
    @Test
    public void fourItemsAreReadToTheEndInOrderNextAndStopStops() throws Exception {
        NluService nlu = TypedQueries.bindNlu();
        nlu.answer("more news", group("Five", "Six", "Seven", "Eight", "Nine"));
        nlu.answer("next news", answer("news.news_control", null, "{\"operation\":\"next\"}"));
        nlu.answer("stop", answer("news.news_control", null, "{\"operation\":\"exit\"}"));
        try (SpeechStart speech = SpeechStart.start()) {
            speech.asr.answerAfter(32_000).answer("read the news").nlu(group("One", "Two", "Three", "Four"));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            SpeechStart.waitFor(() -> spokenByHost(speech).contains("Four") && !NewsCardServiceManager.getInstance().isPlaying());
            assertEquals(Arrays.asList("One", "Two", "Three", "Four"), spokenByHost(speech));

            // The next group's items each take 2.5 s at the TTS host: "next" while the first is
            // read reads the second to its end, and then the third.
            speech.tts.answerAfter(2500);
            EventDispatcher.getInstance().sendCommand("more news", 35);
            SpeechStart.waitFor(() -> spokenByHost(speech).contains("Five"));
            EventDispatcher.getInstance().sendCommand("next news", 35);
            SpeechStart.waitFor(() -> spokenByHost(speech).contains("Seven"));
            long afterSix = askedAt(speech, "Seven") - askedAt(speech, "Six");
            assertTrue(afterSix + " ms", afterSix >= 2000);
            assertEquals(Arrays.asList("Five", "Six", "Seven"), spokenByHost(speech).subList(4, 7));
            EventDispatcher.getInstance().sendCommand("stop", 35);
            SpeechStart.waitFor(() -> notificationTitle() == null);
            int read = speech.tts.forms.size();
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(spokenByHost(speech).toString(), read, speech.tts.forms.size());
            assertFalse(NewsCardServiceManager.getInstance().isPlaying());
        }
    }

    @Test
    public void nextReadsTheNextItemAndAnEmptyGroupIsNotFound() {
        broadcast("3", "One", "Two", "Three");
        control("next");
        assertEquals("Two", spoken.get(spoken.size() - 1));
        assertEquals("Two", notificationTitle());
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

        // The notification's next button reads on too.
        Intent next = new Intent("action.newscard.button").setPackage(app.getPackageName());
        next.putExtra("button_tag", "next");
        app.sendBroadcast(next);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Three", spoken.get(spoken.size() - 1));

        broadcast("0");
        assertEquals(app.getString(R.string.news_not_found), ((AnswerCardData) requests.last()).getTextContent().toString());
    }
}
