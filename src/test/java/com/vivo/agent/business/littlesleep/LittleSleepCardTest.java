package com.vivo.agent.business.littlesleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.business.littlesleep.view.LittleSleepCardView;
import com.vivo.agent.business.littlesleep.view.LittleSleepViewManager;
import com.vivo.agent.business.littlesleep.view.sleepDownloadSelectActivity;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.model.carddata.LittleSleepCardData;
import com.vivo.agent.service.mediasession.MediaItemBase;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The full-screen little-sleep card, built by CardViewFactory, lists the sleep sounds and the timer. */
@RunWith(RobolectricTestRunner.class)
public class LittleSleepCardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sleepCardListsTheSoundsAndShowsTheCountdown() {
        // Full-screen cards are built with the full-screen page's (themed) context.
        CardView card = CardViewFactory.createCardView(new ContextThemeWrapper(app, R.style.AgentTheme),
                LittleSleepCardData.CARD_TYPE, 1);
        assertNotNull(card);
        LittleSleepCardData data = new LittleSleepCardData(0, Arrays.asList(
                new MediaItemBase("0", "Rain", "http://127.0.0.1/rain.mp3"),
                new MediaItemBase("1", "Sea", "http://127.0.0.1/sea.mp3")));
        data.setmCountDown(600_000L);
        card.bindData(data);
        shadowOf(Looper.getMainLooper()).idle();
        View view = (View) card;
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 1080, view.getMeasuredHeight());

        assertEquals(LittleSleepViewManager.getInstance().formatTime(600_000L),
                ((TextView) view.findViewById(R.id.card_media_clock)).getText().toString());
        RecyclerView list = view.findViewById(R.id.card_media_song_listview);
        // The source line heads the list, then one row per sound.
        assertEquals(3, list.getAdapter().getItemCount());
        View sea = list.getLayoutManager().findViewByPosition(2);
        assertEquals("Sea", ((TextView) sea.findViewById(R.id.little_sleep_item_title)).getText().toString());

        // With the sleep app missing, the card's source offers to install it on a page whose
        // buttons say what they do.
        view.findViewById(R.id.app_source_edge).performClick();
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(sleepDownloadSelectActivity.class.getName(), offer.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(sleepDownloadSelectActivity.class, offer).setup().get();
        assertEquals(app.getString(R.string.cancel), ((TextView) page.findViewById(R.id.sleep_download_cancel)).getText().toString());
        assertEquals(app.getString(R.string.download), ((TextView) page.findViewById(R.id.sleep_download_confim)).getText().toString());
    }

    @Test
    public void sleepCardShowsInTheMiniWindow() {
        MinFloatWindowView window = Windows.ask("help me fall asleep");
        LittleSleepCardData data = new LittleSleepCardData(0, Arrays.asList(
                new MediaItemBase("0", "Rain", "http://127.0.0.1/rain.mp3"),
                new MediaItemBase("1", "Sea", "http://127.0.0.1/sea.mp3")));
        data.setmCountDown(600_000L);
        Windows.answer(data);

        // The float window's card is built in the window's own (unthemed) context.
        LittleSleepCardView card = Windows.child(window.findViewById(R.id.float_first_card_frame),
                LittleSleepCardView.class);
        assertNotNull(card);
        assertEquals(3, ((RecyclerView) card.findViewById(R.id.card_media_song_listview)).getAdapter().getItemCount());
    }
}
