package com.vivo.agent.intentparser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.card.WeatherCardView;
import com.vivo.agent.view.card.WeatherCitySelectCardView;
import com.vivo.agent.view.card.WeatherCitySelectFullCardView;
import com.vivo.vcodeimpl.db.trace.TraceDb;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FileServer;

/**
 * Typed weather queries answered with a forecast show the weather card in the mini window,
 * one naming several places the city choice card.
 * The queries go from the app's start through the keyboard window to the NLU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherCommandBuilderTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherShowsTheForecastOrTheCityChoice() throws Exception {
        Privacy.agree(null);
        FileServer art = new FileServer().put("/cloudy.png", new byte[] {1}).start();
        try {
            String forecast = "{\"location\":\"Hangzhou\",\"time\":\"2026-12-14 08:10\",\"date\":\"2026-12-14\","
                    + "\"week\":\"Monday\",\"icon\":1,"
                    + "\"condition\":\"Cloudy\",\"temp\":\"12\",\"maxTemp\":\"15\",\"minTemp\":\"6\","
                    + "\"sunRise\":\"06:40\",\"sunSet\":\"17:00\",\"showDetail\":1,\"weatherHourlyInfo\":["
                    + "{\"time\":\"2026-12-14 08:00:00\",\"icon\":1,\"temp\":\"12\"},"
                    + "{\"time\":\"2026-12-14 09:00:00\",\"icon\":2,\"temp\":\"13\"}]}";
            TypedQueries queries = new TypedQueries()
                    .answer("weather in Hangzhou", "weather.weather_query", "Cloudy in Hangzhou", forecast,
                            "deeplink", "weather://detail?city=Hangzhou", "background_url", art.url("/cloudy.png"))
                    .answer("weather in Springfield", "weather.weather_query", "Which Springfield?", null,
                            "city_list", "[\"Springfield, Illinois\",\"Springfield, Oregon\"]");

            queries.type("weather in Hangzhou");
            WeatherCardView card = TypedQueries.shown(WeatherCardView.class);
            assertEquals("Hangzhou", text(card, R.id.weather_city));
            assertEquals(2, ((RecyclerView) card.findViewById(R.id.weather_recycler_view)).getAdapter().getItemCount());

            queries.type("weather in Springfield");
            ListView cities = TypedQueries.shown(WeatherCitySelectCardView.class).findViewById(R.id.float_list_choose);
            assertEquals(2, cities.getAdapter().getCount());
            assertEquals("Springfield, Oregon",
                    text(cities.getAdapter().getView(1, null, cities), R.id.item_only_main_content));

            // The full-screen page the float window opens shows the city choice too; a tap on a
            // city there is reported with the session of the query.
            FullScreenInteractionActivity page = Robolectric.buildActivity(FullScreenInteractionActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FullScreenInteractionActivity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ListView fullCities = Windows.child(page.findViewById(R.id.show_content_layout),
                    WeatherCitySelectFullCardView.class).findViewById(R.id.full_list_choose);
            fullCities.performItemClick(fullCities.getAdapter().getView(1, null, fullCities), 1, 1);
            TypedQueries.waitFor(() -> cityTap() != null);
            assertEquals("Springfield, Oregon", cityTap().getParams().get("content"));
            assertEquals("weather in Springfield", cityTap().getParams().get("session_id"));
        } finally {
            art.stop();
        }
    }

    /** The stored report of a tap on a city row (event 035|001|01|032), or null. */
    private static TraceDbEntity cityTap() {
        return TraceDb.getInstance().queryByModule("032").stream()
                .filter(row -> "035|001|01|032".equals(row.getEventId())).findAny().orElse(null);
    }
}
