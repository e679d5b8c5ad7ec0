package com.vivo.agent.business.littlesleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.media.MediaBrowserService;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.business.littlesleep.view.LittleSleepCardView;
import com.vivo.agent.business.littlesleep.view.LittleSleepViewManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.LittleSleepCardData;
import com.vivo.agent.service.mediasession.VaMediaBrowserService;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.testing.AgentStart;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.view.card.AnswerCardView;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Little sleep: a recognised "brain_music.play_music" command, dispatched on the bus like
 * every command, goes through IntentExecutor (which hands it to the parser on an io thread) to
 * LittleSleepCommandBuilder, which shows the sleep card with the songs and the countdown and hands
 * the song list and timer to the media browser service, whose session then holds the queue; a
 * later "brain_music.play_control" drives that player.
 */
@RunWith(RobolectricTestRunner.class)
public class LittleSleepCommandTest {

    private static final String SONGS = "[{\"album\":\"Rain\",\"img\":\"http://127.0.0.1/rain.png\","
            + "\"cover_pic\":\"http://127.0.0.1/rain_big.png\",\"mp3\":\"http://127.0.0.1/rain.mp3\","
            + "\"name\":\"Rain\",\"type\":\"nature\"},"
            + "{\"album\":\"Sea\",\"img\":\"http://127.0.0.1/sea.png\","
            + "\"cover_pic\":\"http://127.0.0.1/sea_big.png\",\"mp3\":\"http://127.0.0.1/sea.mp3\","
            + "\"name\":\"Sea\",\"type\":\"nature\"}]";

    private final List<BaseCardData> cards = Collections.synchronizedList(new ArrayList<>());
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the agent service's start creates the voice engine, and with it IntentExecutor
        AgentStart.start();
        // Without spoken replies the list goes to the player at once instead of after the TTS.
        AgentPreferences.putDefaultValue("voice_broadcast", false);
    }

    @After
    public void tearDown() {
        EventDispatcher.getInstance().unregisterListener();
    }

    /** Dispatches the recognised command on the bus, as the speech side does. */
    private static void command(String action, Map<String, String> slot) {
        SceneItem scene = new SceneItem(action, "0", "1", "{\"tts\":\"Playing sleep sounds\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-49");
        PayloadSender.dispatch(payload);
    }

    /** Runs the main thread until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The media browser service the sleep player binds, with the songs it can play. */
    private VaMediaBrowserService mediaService() {
        VaMediaBrowserService service = Robolectric.buildService(VaMediaBrowserService.class).create().get();
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE)
                .setComponent(new ComponentName(app, VaMediaBrowserService.class));
        IBinder binder = service.onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        for (String song : new String[] {"http://127.0.0.1/rain.mp3", "http://127.0.0.1/sea.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
        return service;
    }

    @Test
    public void playMusicShowsTheSleepCardAndQueuesTheSongsInTheMediaService() {
        EventDispatcher.getInstance().registerListener(new Cards());
        VaMediaBrowserService service = mediaService();

        Map<String, String> slot = new HashMap<>();
        slot.put("songs", SONGS);
        slot.put("time_formatted", "600");
        command("brain_music.play_music", slot);
        // The command's worker reports its result after it hands the list on, so the player may start first.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null
                && LittleSleepViewManager.getInstance().isPlaying()
                && EventDispatcher.getInstance().getLastResult() != null);

        LittleSleepCardData card = null;
        for (BaseCardData c : cards) {
            if (c instanceof LittleSleepCardData) {
                card = (LittleSleepCardData) c;
            }
        }
        assertEquals(2, card.getmAudioList().size());
        assertEquals(600_000L, card.getmCountDown());
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

        // The service plays the first song and shows it in its media notification.
        assertEquals("Rain", shownName(service));
        assertTrue(LittleSleepViewManager.getInstance().isConnected());

        // "Pause" pauses that playing player, "go on" plays it again and "next" plays the next sound.
        assertTrue(LittleSleepViewManager.getInstance().isPlaying());
        int shownBefore = cards.size();
        command("brain_music.play_control", Collections.singletonMap("operation", "pause"));
        waitFor(() -> cards.size() > shownBefore);
        assertEquals("Playing sleep sounds", ((AnswerCardData) cards.get(cards.size() - 1)).getTextContent().toString());
        assertFalse(LittleSleepViewManager.getInstance().isPlaying());
        command("brain_music.play_control", Collections.singletonMap("operation", "continue"));
        waitFor(() -> LittleSleepViewManager.getInstance().isPlaying());
        assertTrue(LittleSleepViewManager.getInstance().isPlaying());
        command("brain_music.play_control", Collections.singletonMap("operation", "next_song"));
        waitFor(() -> "Sea".equals(shownName(service)));
        assertEquals("Sea", shownName(service));
        assertTrue(LittleSleepViewManager.getInstance().isPlaying());
    }

    /** The sound named in the media notification the service shows. */
    private String shownName(VaMediaBrowserService service) {
        View shown = shadowOf(service).getLastForegroundNotification().bigContentView.apply(app, new FrameLayout(app));
        return ((TextView) shown.findViewById(R.id.sleep_name)).getText().toString();
    }

    /** From the app's start: "stop in five minutes" typed right after play_music pauses the sounds five minutes on. */
    @Test
    public void stopInFiveMinutesRightAfterPlayMusicSetsTheTimer() throws Exception {
        mediaService();
        TypedQueries queries = new TypedQueries();
        queries.answer("play rain sounds", "brain_music.play_music", "Playing rain", null, "songs", SONGS,
                "time_formatted", "600");
        queries.nlu.answer("stop in five minutes", "{\"sceneList\":[{\"action\":\"brain_music.stop_alarm\","
                + "\"executable\":\"0\",\"screenLock\":\"1\",\"nlg\":\"{\\\"tts\\\":\\\"Stopping in five minutes\\\"}\","
                + "\"slot\":{\"time_formatted\":\"300\"}}]}");
        queries.type("play rain sounds");
        TypedQueries.shown(LittleSleepCardView.class);
        waitFor(() -> LittleSleepViewManager.getInstance().isPlaying());

        queries.type("stop in five minutes");
        assertEquals("Stopping in five minutes", ((TextView) TypedQueries.shown(AnswerCardView.class)
                .findViewById(R.id.text_content)).getText().toString());
        // Five minutes and ten seconds on, the player has paused (the play_music timer ran ten).
        for (int i = 0; i < 31; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            SystemClock.sleep(20);
        }
        assertFalse(LittleSleepViewManager.getInstance().isPlaying());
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
        @Override public void receiveState(int type) { }
        @Override public void removeAndNlg(String text) { }
    }
}
