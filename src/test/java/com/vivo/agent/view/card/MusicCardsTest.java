package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.model.carddata.MusicCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
