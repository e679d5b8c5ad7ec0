package com.vivo.agent.intentparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.agent.R;
import com.vivo.agent.business.festivalanime.FestivalAnimView;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.card.CalendarDetailCardView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FileServer;

/**
 * A typed query answered with a festival day shows its card in the mini window and plays
 * its animation.
 * The queries go from the app's start through the keyboard window to the NLU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FestivalCommandBuilderTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aFestivalDayShowsItsCardAndPlaysItsAnimation() throws Exception {
        FileServer files = new FileServer().start();
        try {
            files.put("/newyear.json", ("{\"v\":\"5.5.7\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,"
                    + "\"nm\":\"newyear\",\"ddd\":0,\"assets\":[],\"layers\":[]}").getBytes(StandardCharsets.UTF_8));
            TypedQueries queries = new TypedQueries().answer("what day is it today", "festival.festival_query",
                    "Happy New Year", null, "date", "2027-01-01", "day", "1", "festival", "New Year's Day",
                    "anime", "[{\"type\":1,\"id\":101,\"float_url\":\"" + files.url("/newyear.json")
                            + "\",\"full_url\":\"" + files.url("/newyear.json") + "\"}]");

            queries.type("what day is it today");
            CalendarDetailCardView card = TypedQueries.shown(CalendarDetailCardView.class);
            assertEquals("1 ", text(card, R.id.calendar_detail_main_title_text));
            assertEquals("New Year's Day", text(card, R.id.calendar_detail_main_title_number));
            assertEquals("Happy New Year", text(card, R.id.calendar_detail_sub_title));
            FestivalAnimView anim = Windows.child(Windows.added(MinFloatWindowView.class), FestivalAnimView.class);
            assertEquals(View.VISIBLE, anim.getVisibility());
            // The file arrives on the IO thread; the animation is composed and played on the main one.
            long end = System.currentTimeMillis() + 30_000;
            while (Windows.child(anim, LottieAnimationView.class) == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertTrue(files.requests.contains("/newyear.json"));
            assertNotNull(Windows.child(anim, LottieAnimationView.class));
        } finally {
            files.stop();
        }
    }
}
