package com.vivo.agent.executor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean;
import com.vivo.agent.executor.screen.service.ScreenService;
import com.vivo.agent.executor.screen.speech.ScreenClient;
import com.vivo.agent.intentparser.ScreenReadCommandBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.screen.ScreenFloatButton;
import com.vivo.agent.view.screen.ScreenFloatPanel;
import com.vivo.agent.testing.AgentStart;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;
import com.vivo.contentcatcher.server.IContentCatcherListener;
import com.vivo.contentcatcher.server.IContentCatcherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.TtsServer;
import vivo.contentcatcher.TtsParameter;

/**
 * Screen reading: a recognised "screen_read.start_read" command, dispatched on the bus
 * (PayloadSender) like every command, goes through IntentExecutor, IntentParserManager and the
 * screen_read command builder to ScreenManager. It shows the reading window's floating button as an
 * overlay window and binds the content catcher (a stand-in here); once the reading accessibility
 * service is up, the page text the catcher hands back becomes the reading-list item the player
 * reads, piece by piece, through the reading service's TTS engine, which fetches the audio from the
 * TTS server (a stand-in on 127.0.0.1, property jovi_vivo_tts_host). Tapping the floating button
 * opens the panel, whose speed and sleep timer act on the reading.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenReadCommandTest {

    /** The screen reader's voice, which tells its requests from the assistant's own speech. */
    private static final String SPEAKER = "speaker=x2_yige_news";

    private Application app;
    /** The page the stand-in catcher finds on screen. */
    private volatile String pageText;
    /** The page catches the stand-in catcher was asked for. */
    private final List<Bundle> grabbed = new CopyOnWriteArrayList<>();
    private TtsServer ttsServer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // One ScreenManager and one reading-service client per process: an earlier test's ones
        // would read with that test's app and service.
        ReflectionHelpers.setStaticField(ScreenReadCommandBuilder.class, "sScreenManager", null);
        ReflectionHelpers.setStaticField(ScreenClient.class, "instance", null);
        Intent intent = new Intent("vivo.content.catcher.server").setPackage("com.vivo.contentcatcher");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.vivo.contentcatcher", "com.vivo.contentcatcher.server.CatcherService"),
                new IContentCatcherServer.Stub() {
                    @Override
                    public void grabWholePage(Bundle bundle, IContentCatcherListener listener) throws RemoteException {
                        grabbed.add(bundle);
                        Bundle result = new Bundle();
                        result.putBoolean("succeed", true);
                        result.putString("content", pageText);
                        listener.onCallback(result);
                    }

                    @Override
                    public void findWidgetByWholePage(Bundle bundle, IContentCatcherListener listener) {
                    }

                    @Override
                    public void queryWebViewInfo(IContentCatcherListener listener) {
                    }

                    @Override
                    public void supportTtsBusiness(TtsParameter parameter, IContentCatcherListener listener) {
                    }

                    @Override
                    public void supportTtsBusinessV2(Bundle bundle, IContentCatcherListener listener) {
                    }
                });
        ttsServer = new TtsServer().answer(new byte[4800]).start();
        ShadowSystemProperties.override("jovi_vivo_tts_host", ttsServer.url());
        // The system runs the app's own reading service when the player binds it.
        Intent reading = new Intent(app, ScreenService.class);
        IBinder binder = Robolectric.buildService(ScreenService.class, reading).create().get().onBind(reading);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(reading, reading.getComponent(), binder);
        // This device has no power manager service to keep the app alive.
        shadowOf(app).declareActionUnbindable("com.vivo.pem.PemService");
        // Reading refuses to start muted.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);

        // the agent service's start creates the voice engine, and with it IntentExecutor
        AgentStart.start();
    }

    @After
    public void tearDown() {
        ttsServer.stop();
    }

    /** The app list the reading service keeps: the reader app's pages may be caught. */
    private void writeAppList() throws Exception {
        File file = ScreenTtsPropertiesUtil.getAppListFile();
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{\"version\":1,\"list\":[{\"packageName\":\"com.example.reader\","
                    + "\"label\":\"Reader\",\"inBlackList\":false}]}");
        }
    }

    /** Dispatches the command; extra slots come as name, value pairs. */
    private static void dispatch(String intent, String... extra) {
        Map<String, String> slot = new HashMap<>();
        slot.put("currentPkg", "com.example.reader");
        slot.put("currentActivity", "com.example.reader.ArticleActivity");
        slot.put("from", "0");
        for (int i = 0; i + 1 < extra.length; i += 2) {
            slot.put(extra[i], extra[i + 1]);
        }
        SceneItem scene = new SceneItem(intent, "0", "1", "{\"text\":\"\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-29");
        PayloadSender.dispatch(payload);
    }

    /** Runs the main looper, its clock with it, until the condition holds or 10 s have passed. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            runFor(10);
        }
    }

    private static void runFor(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private boolean catcherBound() {
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection instanceof ContentCatchConnection) {
                return true;
            }
        }
        return false;
    }

    /** The forms the stand-in TTS server received for the screen reader, in order. */
    private List<String> forms() {
        List<String> read = new ArrayList<>();
        for (String form : ttsServer.forms) {
            if (form.contains(SPEAKER)) {
                read.add(form);
            }
        }
        return read;
    }

    /** The texts sent to the TTS server, in order. */
    private List<String> spokenTexts() {
        List<String> texts = new ArrayList<>();
        for (String form : forms()) {
            texts.add(form.substring(form.indexOf("text=") + 5, form.indexOf("&speaker=")));
        }
        return texts;
    }

    /** The last form sent for the screen reader, read from one copy as reading goes on meanwhile. */
    private String lastForm() {
        List<String> read = forms();
        return read.get(read.size() - 1);
    }

    /** The first form whose text starts so, or null. */
    private String formOf(String start) {
        for (String form : forms()) {
            if (form.startsWith("text=" + start)) {
                return form;
            }
        }
        return null;
    }

    /** A sentence of about 600 characters that ends with a full stop. */
    private static String sentence(String words) {
        StringBuilder builder = new StringBuilder();
        while (builder.length() < 600) {
            builder.append(words);
        }
        return builder.append("。").toString();
    }

    /** The user opens the reader app and asks for the screen to be read. */
    private void startReading() throws Exception {
        writeAppList();
        dispatch("screen_read.start_read");
        waitFor(() -> Windows.find(ScreenFloatButton.class) != null && catcherBound());
        // The system binds the reading accessibility service switched on for the page; with both
        // services up the catcher is asked for the page in front.
        Robolectric.buildService(ScreenTTSService.class).create().get().onServiceConnected();
    }

    @Test
    public void startReadReadsThePagesAloudAndThePanelSpeedAndTimerActOnTheReading() throws Exception {
        // A screen_read command the reader does not know changes nothing.
        dispatch("screen_read.no_such_command");
        runFor(1000);
        assertNull(Windows.find(ScreenFloatButton.class));
        assertFalse(catcherBound());
        assertTrue(forms().isEmpty());

        String one = sentence("小镇的雨下了一整夜");
        String two = sentence("天亮时雨停了");
        pageText = one + two;
        startReading();
        assertNotNull(Windows.added(ScreenFloatButton.class));
        assertTrue("content catcher bound", catcherBound());
        assertEquals(1, grabbed.size());

        // The page text the catcher hands back becomes the item of the reading list (kept in the
        // database) that the player reads.
        List<ScreenTtsBean> list = new ArrayList<>();
        waitFor(() -> {
            list.clear();
            DataManager.getInstance().getAllScreenTtsListData(list);
            return !list.isEmpty();
        });
        assertEquals(1, list.size());
        assertEquals(pageText, list.get(0).getListContent());

        // A page too long for one request goes to the TTS server a sentence at a time, each once
        // the one before has been played.
        waitFor(() -> forms().size() >= 2);
        assertEquals(one.substring(0, one.length() - 1), spokenTexts().get(0));
        assertEquals(two, spokenTexts().get(1));

        // The user turns to the next, longer page and asks again: that page is read too. (The stand-in
        // audio plays at once and reading runs in real time while the clock jumps, so the page is
        // long enough that the sleep timer below ends it well before its last sentence.)
        StringBuilder page = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            page.append(sentence("第" + i + "段里雨一直在下"));
        }
        pageText = page.toString();
        startReading();
        waitFor(() -> formOf("第0段") != null);
        assertEquals(2, grabbed.size());
        String first = formOf("第0段");
        assertNotNull(spokenTexts().toString(), first);
        assertTrue(first, first.contains("speed=50"));

        // Reading opened the panel; a minute untouched folds it back into the floating button.
        ScreenFloatPanel panel = Windows.added(ScreenFloatPanel.class);
        ScreenFloatButton button = Windows.added(ScreenFloatButton.class);
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> panel.getVisibility() == View.GONE && button.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());

        // A tap on the floating button opens the panel again.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> panel.getVisibility() == View.VISIBLE && panel.getAlpha() == 1f);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // 1.5x from the speed dialog: the text goes on at that speed.
        panel.findViewById(R.id.float_tts_speed).performClick();
        Dialog speed = ShadowDialog.getLatestDialog();
        speed.findViewById(R.id.tv_speed_x3).performClick();
        waitFor(() -> lastForm().contains("speed=75"));
        String last = lastForm();
        assertTrue(last, last.contains("speed=75"));

        // A spoken "pause": reading stops, the play button shows paused and the media session
        // (what system media controls read) says paused, with nothing thrown; a tap on play resumes.
        dispatch("screen_read.pause");
        runFor(1000);
        int paused = forms().size();
        runFor(2000);
        assertEquals(paused, forms().size());
        View play = panel.findViewById(R.id.float_tts_play);
        assertEquals(R.drawable.ic_screen_btn_play_false, shadowOf(play.getBackground()).getCreatedFromResId());
        MediaSessionCompat session = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ScreenReadCommandBuilder.getScreenManager(), "mAccessibilityController"), "mSession");
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getController().getPlaybackState().getState());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.tag.endsWith("CrashHandler")));
        play.performClick();
        waitFor(() -> forms().size() > paused);

        // A 15-minute sleep timer: when it runs out, reading stops before the page's end.
        panel.findViewById(R.id.float_tts_timer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_timer_15).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        runFor(1000);
        int stopped = forms().size();
        runFor(2000);
        assertEquals(stopped, forms().size());
        for (String text : spokenTexts()) {
            assertFalse(text, text.startsWith("第199段"));
        }

        // The list button shows the reading list: both pages are in it.
        panel.findViewById(R.id.float_tts_list).performClick();
        runFor(1000);
        String title = ((TextView) panel.findViewById(R.id.screen_tts_list_title)).getText().toString();
        assertTrue(title, title.endsWith(app.getString(R.string.screen_tts_list_title_num, "2")));
    }

    @Test
    public void aSpeedCommandWithTheReaderClosedSetsTheNextSpeed() throws Exception {
        int speed = ScreenTtsSpUtil.getTtsSpeed();
        dispatch("screen_read.speed_control", "speed", "faster");
        runFor(1000);
        assertNull(Windows.find(ScreenFloatButton.class));
        assertEquals(speed + 1, ScreenTtsSpUtil.getTtsSpeed());
    }

    @Test
    public void settingsChangedWithTheReaderClosedAreTakenUp() throws Exception {
        dispatch("screen_read.speed_control", "speed", "slower");
        runFor(1000);
        // The user picks another voice and speed in the reading settings.
        ScreenTtsSpUtil.setSyncedTtsSpeaker("x2_yunye");
        ScreenTtsSpUtil.setSyncedTtsSpeed(3);
        runFor(1000);
        dispatch("screen_read.speed_control", "speed", "faster");
        runFor(1000);
        assertNull(Windows.find(ScreenFloatButton.class));
        assertEquals(4, ScreenTtsSpUtil.getTtsSpeed());
    }
}
