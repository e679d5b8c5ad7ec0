package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.model.carddata.MusicCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 31: the music card, built by CardViewFactory, shows the song and drives the music service. */
@RunWith(RobolectricTestRunner.class)
public class MusicCardsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void musicCardShowsTheSongAndItsButtonsCommandTheMusicService() {
        CardView card = CardViewFactory.createCardView(app, MusicCardData.CARD_TYPE, 0);
        assertNotNull(card);
        card.bindData(new MusicCardData("Blue Moon", "Billie", "", false));
        View view = (View) card;
        assertEquals("Blue Moon", ((TextView) view.findViewById(R.id.card_music_song)).getText().toString());
        assertEquals("Billie", ((TextView) view.findViewById(R.id.card_music_singer)).getText().toString());

        view.findViewById(R.id.card_music_control_btn).performClick();
        Intent toggle = shadowOf(app).getNextStartedService();
        assertEquals("com.android.bbkmusic.service.MusicService", toggle.getComponent().getClassName());
        assertEquals("togglepause", toggle.getStringExtra("command"));

        view.findViewById(R.id.card_music_next_btn).performClick();
        assertEquals("next", shadowOf(app).getNextStartedService().getStringExtra("command"));
    }

    @Test
    public void fullMusicCardListsTheSongsAndATapPlaysThatSong() {
        // Full-screen cards are built with the full-screen page's (themed) context.
        CardView card = CardViewFactory.createCardView(new ContextThemeWrapper(app, R.style.AgentTheme),
                MusicCardData.CARD_TYPE, 1);
        assertNotNull(card);
        MusicCardData data = new MusicCardData("Blue Moon", "Billie", "", false);
        data.setListType("music");
        data.setOp_type(0);
        data.setSonglist("[{\"track\":\"Blue Moon\",\"artist\":\"Billie\",\"song_id\":\"s1\"},"
                + "{\"track\":\"Summertime\",\"artist\":\"Ella\",\"song_id\":\"s2\"}]");
        card.bindData(data);
        shadowOf(Looper.getMainLooper()).idle();
        View view = (View) card;
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 1080, view.getMeasuredHeight());

        assertEquals("Blue Moon", ((TextView) view.findViewById(R.id.card_music_song)).getText().toString());
        RecyclerView list = view.findViewById(R.id.rv_music);
        // The source line heads the list, then one row per song.
        assertEquals(3, list.getAdapter().getItemCount());
        View second = list.getLayoutManager().findViewByPosition(2);
        assertEquals("Summertime", ((TextView) second.findViewById(R.id.music_item_song)).getText().toString());
        assertEquals("Ella", ((TextView) second.findViewById(R.id.music_item_singer)).getText().toString());

        shadowOf(app).clearStartedServices();
        second.performClick();
        // Asking for the current track first wakes the music service; the play command comes last.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent play = started.get(started.size() - 1);
        assertEquals("playposition", play.getStringExtra("command"));
        assertEquals(1, play.getIntExtra("position", -1));
    }
}
