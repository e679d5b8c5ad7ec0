package com.vivo.agent.pushview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.specialanimation.rainanimation.view.RainView;
import com.vivo.agent.testing.AgentStart;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.testing.TypedQueries;

import standin.ApiServer;
import standin.FileServer;
import standin.NluService;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWebView;

/**
 * The H5 page host: a page opened by its deep link talks to the app through the
 * "PushViewApp" bridge and gets its answers through the callbacks it names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushViewActivityTest {

    /** The first link opens the privacy page instead; the user agrees there. */
    @Before
    public void privacyAccepted() throws Exception {
        assertTrue(open("https://h5.vivo.com.cn/activity/index.html").isFinishing());
        Intent privacyPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("agent://privacypermission", privacyPage.getDataString());
        Privacy.agree(privacyPage);
    }

    private static PushViewActivity open(String pageUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushViewActivity.class)
                .setData(Uri.parse("agent://push?url=" + Uri.encode(pageUrl)));
        return Robolectric.buildActivity(PushViewActivity.class, intent).setup().get();
    }

    private static void runFrames(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static ShadowWebView pageOf(PushViewActivity activity) {
        RelativeLayout content = activity.findViewById(R.id.network_ok_layout);
        com.vivo.v5.webkit.WebView v5 = (com.vivo.v5.webkit.WebView) content.getChildAt(0);
        return shadowOf((android.webkit.WebView) v5.getChildAt(0));
    }

    @Test
    public void thePageAsksForTheNicknameAndItsCallbackGetsIt() {
        AgentPreferences.commitDefaultValue("agent_appellation", "Captain");
        PushViewActivity activity = open("https://h5.vivo.com.cn/activity/index.html");
        ShadowWebView page = pageOf(activity);
        assertEquals("https://h5.vivo.com.cn/activity/index.html", page.getLastLoadedUrl());

        PushViewActivity.JsBridge bridge = (PushViewActivity.JsBridge) page.getJavascriptInterface("PushViewApp");
        bridge.invokeLocal("getNickName", "{\"activityId\":\"a1\",\"callbackFunction\":\"onNick\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:onNick('Captain')", page.getLastEvaluatedJavascript());
    }

    /** The page asks NLU which of its options the user's words pick; its callback gets the match. */
    @Test
    public void thePagesNluCheckAnswersItsCallback() throws Exception {
        NluService nlu = TypedQueries.bindNlu();
        nlu.answer("the red one", "{\"sceneList\":[{\"action\":\"client.select_list\",\"executable\":\"3\","
                + "\"screenLock\":\"1\",\"slot\":{\"type\":\"1\",\"number\":\"2\",\"h5_page_id\":\"\"}}]}");
        AgentStart.start();
        PushViewActivity activity = open("https://h5.vivo.com.cn/activity/index.html");
        ShadowWebView page = pageOf(activity);
        PushViewActivity.JsBridge bridge = (PushViewActivity.JsBridge) page.getJavascriptInterface("PushViewApp");

        bridge.invokeLocal("startNluRecognize", "{\"callbackFunction\":\"onMatch\",\"param\":{\"query\":\"the red one\","
                + "\"selectionList\":[\"blue\",\"red\"]}}");
        String answer = "javascript:onMatch('{\"matchStatus\":\"1\",\"matchResult\":\"2\",\"h5_page_id\":\"\"}')";
        long end = System.currentTimeMillis() + 30_000;
        while (!answer.equals(page.getLastEvaluatedJavascript()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(answer, page.getLastEvaluatedJavascript());
        assertTrue(nlu.getQueries().contains("the red one"));
    }

    /**
     * The page has a text read aloud (and, if second is given, then another) and asks to stop while
     * the TTS host, which answers 2 s after it is asked, is still at it: none of it is played.
     */
    private void stopWhileReading(String second, long hostWait) throws Exception {
        try (SpeechStart speech = SpeechStart.start()) {
            speech.tts.answerAfter(2_000);
            List<byte[]> played = new CopyOnWriteArrayList<>();
            ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.add(audio));
            PushViewActivity.JsBridge bridge = (PushViewActivity.JsBridge) pageOf(open("https://h5.vivo.com.cn/activity/index.html"))
                    .getJavascriptInterface("PushViewApp");
            bridge.invokeLocal("readBlessingText", "{\"param\":{\"blessingText\":\"Happy new year\"}}");
            SpeechStart.waitFor(() -> !speech.tts.forms.isEmpty());
            assertTrue(SmartVoiceManager.getInstance().isAgentRunning());
            if (second != null) {
                bridge.invokeLocal("readBlessingText", "{\"param\":{\"blessingText\":\"" + second + "\"}}");
            }

            bridge.invokeLocal("stopTtsSpeak", "{\"callbackFunction\":\"onStop\"}");
            Thread.sleep(hostWait);
            SpeechStart.waitFor(() -> !SmartVoiceManager.getInstance().isAgentRunning());
            assertEquals(0, played.size());
        }
    }

    @Test
    public void thePagesStopTtsSpeakStopsTheSpeech() throws Exception {
        stopWhileReading(null, 2_500);
    }

    /** The second text waits for the first to be let go; it would be asked for then and answered 2 s later. */
    @Test
    public void thePagesStopTtsSpeakStopsASecondTextWaitingToBeSpoken() throws Exception {
        stopWhileReading("Good luck", 4_500);
    }

    /** The page records the user for 7 s at 44.1 kHz stereo: all of it goes up, not only the first 2.8 s. */
    @Test
    public void thePagesRecordingGoesUpWholeWhenItStops() throws Exception {
        ApiServer api = new ApiServer().otherwise("{\"code\":0}").start();
        try {
            ShadowSystemProperties.override("persist.vivo.agent.baseurl", api.base());
            // A microphone that hears at its real pace, 176400 bytes a second.
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                    Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 1);
                    try {
                        Thread.sleep(sizeInBytes * 1000L / 176400);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    return sizeInBytes;
                }
            });
            PushViewActivity.JsBridge bridge = (PushViewActivity.JsBridge) pageOf(open("https://h5.vivo.com.cn/activity/index.html"))
                    .getJavascriptInterface("PushViewApp");
            bridge.invokeLocal("startRecording", "{\"param\":{\"sample_rate_in_hz\":44100,\"channel_config\":12,\"audio_format\":2}}");
            Thread.sleep(7_000);
            bridge.invokeLocal("stopRecording", "{}");
            SpeechStart.waitFor(() -> !api.bodies.isEmpty());

            assertTrue(api.requests.toString(), api.requests.get(0).startsWith("/activity/vivoaudio"));
            assertTrue(String.valueOf(api.bodies.get(0).length()), api.bodies.get(0).length() > 2 * 490_000);
        } finally {
            api.stop();
        }
    }

    @Test
    public void aPageOutsideTheTrustedDomainsIsNotOpened() {
        assertTrue(open("https://h5.example.org/index.html").isFinishing());
        // Plain http is refused even on a trusted host.
        assertTrue(open("http://h5.vivo.com.cn/index.html").isFinishing());
        assertFalse(open("https://h5.vivo.com.cn/index.html").isFinishing());
    }

    @Test
    public void theEggListenerHearsTheEggShownAndRemoved() {
        PushViewActivity activity = open("https://h5.vivo.com.cn/activity/index.html");
        ShadowWebView page = pageOf(activity);
        PushViewActivity.JsBridge bridge = (PushViewActivity.JsBridge) page.getJavascriptInterface("PushViewApp");
        bridge.invokeLocal("joviEggVisListener", "{\"callbackFunction\":\"onEgg\"}");

        bridge.invokeLocal("showJoviEgg", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onEgg('true')", page.getLastEvaluatedJavascript());
        assertTrue(activity.isEggVisible());

        bridge.invokeLocal("removeJoviEgg", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onEgg('false')", page.getLastEvaluatedJavascript());
        assertFalse(activity.isEggVisible());
    }

    /** The page's rainView call rains its word's bitmaps for 7 s; a time word only on its dates. */
    @Test
    public void thePageRainsItsWordForSevenSecondsAndATimeWordOnlyOnItsDates() {
        PushViewActivity activity = open("https://h5.vivo.com.cn/activity/index.html");
        PushViewActivity.JsBridge bridge = (PushViewActivity.JsBridge) pageOf(activity).getJavascriptInterface("PushViewApp");

        // Frames run only as the test moves the clock, one at least per step.
        ShadowChoreographer.setPaused(true);
        bridge.invokeLocal("rainView", "{\"content\":\"apple\"}");
        runFrames(100);
        RainView rain = Windows.added(RainView.class);
        assertTrue(rain.isAttachedToWindow());
        runFrames(6000);
        assertNotNull(Windows.find(RainView.class));
        runFrames(2000);
        assertNull(Windows.find(RainView.class));
        assertFalse(FloatViewManager.getInstance().isShowing(FloatViewManager.TYPE_RAIN_ANIMATION, null));

        // "christmas" is configured for 2026-12-24 to 2026-12-26.
        int today = Integer.parseInt(LocalDate.now().toString().replace("-", ""));
        bridge.invokeLocal("rainView", "{\"content\":\"christmas\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(today >= 20261224 && today <= 20261226, Windows.find(RainView.class) != null);
        FloatViewManager.getInstance().removeFloatView(FloatViewManager.TYPE_RAIN_ANIMATION);
    }

    /** The page pins a shortcut to another page; each tap on the shortcut opens that page. */
    @Test
    public void thePagesShortcutOpensItsPageOnEveryTap() throws Exception {
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        FileServer files = new FileServer().put("/icon.png", icon.toByteArray()).start();
        try {
            PushViewActivity.JsBridge bridge = (PushViewActivity.JsBridge) pageOf(open("https://h5.vivo.com.cn/activity/index.html"))
                    .getJavascriptInterface("PushViewApp");
            bridge.invokeLocal("createDesktopShortcut", "{\"param\":{\"shortcut_dest_url\":\"https://h5.vivo.com.cn/game/index.html\","
                    + "\"shortcut_icon_url\":\"" + files.url("/icon.png") + "\",\"shortcut_short_label\":\"Game\"}}");
            ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
            long end = System.currentTimeMillis() + 10_000;
            while (shortcuts.getPinnedShortcuts().isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
            assertEquals("Game", shortcut.getShortLabel().toString());

            for (int tap = 0; tap < 2; tap++) {
                PushViewActivity page = Robolectric.buildActivity(PushViewActivity.class, shortcut.getIntent()).setup().get();
                assertFalse(page.isFinishing());
                assertEquals("https://h5.vivo.com.cn/game/index.html", pageOf(page).getLastLoadedUrl());
            }
        } finally {
            files.stop();
        }
    }
}
