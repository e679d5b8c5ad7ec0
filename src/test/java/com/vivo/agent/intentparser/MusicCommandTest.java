package com.vivo.agent.intentparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.FMRadioCardData;
import com.vivo.agent.model.carddata.MusicCardData;
import com.vivo.agent.service.FmRadioManager;
import com.vivo.agent.testing.CardRequests;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.agent.testing.StartedServices;
import com.vivo.aivoice.AiVoiceCallback;
import com.vivo.aivoice.AiVoiceCommandService;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Music and FM radio: a recognised "music.*" or "broadcast.*" command goes through
 * IntentParserManager and MusicCommandBuilder to the music app's voice command service; the app's
 * answer becomes the live card (a song the music card, the stations of a radio the FM card, whose
 * next station FmRadioManager asks for), and a refused command shows the app's words.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicCommandTest {
    private static final String MUSIC = "com.android.bbkmusic";
    private static final String STATIONS = "[{\"thirdId\":\"fm-1\",\"title\":\"News FM\"},"
            + "{\"thirdId\":\"fm-2\",\"title\":\"Jazz FM\"}]";

    /** Stand-in voice command service of the music app: plays what it is asked and says so. */
    private static final class MusicApp extends AiVoiceCommandService.AiVoiceCommandServiceStub {
        final List<SystemIntentCommand> commands = new CopyOnWriteArrayList<>();
        String songlist;
        AiVoiceCallback callback;

        @Override public int getJarVersion() { return 0; }
        @Override public String getSysAppStatus(String packageName) { return null; }
        @Override public void setCallback(AiVoiceCallback cb) { callback = cb; }

        @Override
        public void sendCommand(String json) {
            SystemIntentCommand command = new Gson().fromJson(json, SystemIntentCommand.class);
            commands.add(command);
            Map<String, String> in = command.getPayload();
            Map<String, String> out = new HashMap<>();
            String res = "success";
            if ("music.play_music".equals(command.getIntent())) {
                out.put("song", in.get("song_name"));
                out.put("singer", in.get("singer"));
                out.put("isPlaying", "true");
                out.put("nlgtext", "Playing " + in.get("song_name"));
                if (songlist != null) {
                    out.put("list_type", "music");
                    out.put("songlist", songlist);
                }
            } else if ("broadcast.play_radio".equals(command.getIntent()) && in.containsKey("imusic_id")) {
                out.put("song", in.get("content"));
            } else if ("broadcast.play_radio".equals(command.getIntent())) {
                out.put("radio_list", STATIONS);
                out.put("nlgtext", "Radio stations");
            } else {
                res = "failure";
                out.put("nlgtext", "The music app cannot do that");
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("res", res);
            answer.put("payload", out);
            try {
                callback.onEvent(new Gson().toJson(answer));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    private Application app;
    private MusicApp musicApp;
    private CardRequests shown;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = MUSIC;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MUSIC;
        shadowOf(app.getPackageManager()).installPackage(info);
        musicApp = new MusicApp();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.aivoice.sdk.AI_SERVICE").setPackage(MUSIC),
                new ComponentName(MUSIC, MUSIC + ".AiVoiceService"), musicApp);
        shown = CardRequests.register();
    }

    @After
    public void tearDown() {
        EventDispatcher.getInstance().unregisterListener();
    }

    private void command(String action, String... slots) {
        Map<String, String> slot = new HashMap<>();
        for (int i = 0; i < slots.length; i += 2) {
            slot.put(slots[i], slots[i + 1]);
        }
        SceneItem scene = new SceneItem(action, "0", "1", "{\"text\":\"Right away\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-31");
        IntentParserManager.getInstance().onPayloadEvent(new PayloadDispatcherEvent(payload));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void songsAndRadioStationsComeBackAsLiveCardsAndARefusalIsShown() {
        command("music.play_music", "song_name", "Blue Moon", "singer", "Billie");
        SystemIntentCommand sent = musicApp.commands.get(0);
        assertEquals(MUSIC, sent.getPackageName());
        assertEquals("Right away", sent.getNlg());
        assertEquals("session-31", sent.getPayload().get("sessionId"));
        MusicCardData song = (MusicCardData) shown.last();
        assertEquals("Blue Moon", song.getSong());
        assertEquals("Billie", song.getSinger());
        assertEquals("music.play_music", song.getAction());
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

        // The music card shows the song, and its buttons command the music service.
        shadowOf(app).clearStartedServices();
        View card = (View) bind(app, song, 0);
        assertEquals("Blue Moon", ((TextView) card.findViewById(R.id.card_music_song)).getText().toString());
        assertEquals("Billie", ((TextView) card.findViewById(R.id.card_music_singer)).getText().toString());
        card.findViewById(R.id.card_music_next_btn).performClick();
        Intent next = StartedServices.next();
        assertEquals("com.android.bbkmusic.service.MusicService", next.getComponent().getClassName());
        assertEquals("next", next.getStringExtra("command"));

        // Another song, with the list it plays from: the full card lists it, and a tap plays a row.
        musicApp.songlist = "[{\"track\":\"Blue Moon\",\"artist\":\"Billie\",\"song_id\":\"s1\"},"
                + "{\"track\":\"Summertime\",\"artist\":\"Ella\",\"song_id\":\"s2\"}]";
        command("music.play_music", "song_name", "Summertime", "singer", "Ella");
        MusicCardData other = (MusicCardData) shown.last();
        assertEquals("Summertime", other.getSong());
        // Full-screen cards are built with the full-screen page's (themed) context.
        View full = (View) bind(new ContextThemeWrapper(app, R.style.AgentTheme), other, 1);
        shadowOf(Looper.getMainLooper()).idle();
        full.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        full.layout(0, 0, 1080, full.getMeasuredHeight());
        RecyclerView list = full.findViewById(R.id.rv_music);
        // The source line heads the list, then one row per song.
        assertEquals(3, list.getAdapter().getItemCount());
        View second = list.getLayoutManager().findViewByPosition(2);
        assertEquals("Ella", ((TextView) second.findViewById(R.id.music_item_singer)).getText().toString());
        shadowOf(app).clearStartedServices();
        second.performClick();
        // Asking for the current track first wakes the music service; the play command comes last.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals(1, started.get(started.size() - 1).getIntExtra("position", -1));

        command("broadcast.play_radio");
        FMRadioCardData radio = (FMRadioCardData) shown.last();
        assertEquals(2, radio.getContentList().size());
        assertEquals("Jazz FM", radio.getContentList().get(1).getTitle());
        assertSame(radio, FmRadioManager.getInstance().getRadioCardData());

        // While the radio plays, "next" asks the music app for the next station.
        command("music.next");
        SystemIntentCommand station = musicApp.commands.get(musicApp.commands.size() - 1);
        assertEquals("broadcast.play_radio", station.getIntent());
        assertEquals("fm-2", station.getPayload().get("imusic_id"));
        assertSame(radio, shown.last());
        assertEquals(1, FmRadioManager.getInstance().getCurPlayPosition());

        command("music.dance_for_me");
        assertEquals("The music app cannot do that", ((AnswerCardData) shown.last()).getTextContent().toString());
        assertEquals("failure", EventDispatcher.getInstance().getLastResult());
    }

    private static CardView bind(android.content.Context context, MusicCardData data, int mode) {
        CardView card = CardViewFactory.createCardView(context, MusicCardData.CARD_TYPE, mode);
        assertNotNull(card);
        card.bindData(data);
        return card;
    }
}
