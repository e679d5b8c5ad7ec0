package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.intentparser.GlobalCommandBuilder;
import com.vivo.agent.model.bean.weather.WeatherDailyInfo;
import com.vivo.agent.model.bean.weather.WeatherHourlyInfo;
import com.vivo.agent.model.bean.weather.WeatherInfo;
import com.vivo.agent.model.carddata.WeatherCardData;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The weather cards, built by CardViewFactory from a forecast. */
@RunWith(RobolectricTestRunner.class)
public class WeatherCardsTest {
    private static final String DEEPLINK = "weather://detail?city=Hangzhou";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<PayloadDispatcherEvent> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(PayloadDispatcherEvent event) {
        posted.add(event);
    }

    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private WeatherInfo forecast() {
        WeatherInfo info = new WeatherInfo();
        info.setLocation("Hangzhou");
        info.setTime("2026-12-14 08:10");
        info.setDate("2026-12-14");
        info.setWeek("Monday");
        info.setIcon(1);
        info.setCondition("Cloudy");
        info.setTemp("12");
        info.setMaxTemp("15");
        info.setMinTemp("6");
        info.setHumidity("65");
        info.setSunRise("06:40");
        info.setSunSet("17:00");
        info.setWeatherHourlyInfo(Arrays.asList(
                new WeatherHourlyInfo("2026-12-14 08:00:00", 1, "12"),
                new WeatherHourlyInfo("2026-12-14 09:00:00", 1, "13"),
                new WeatherHourlyInfo("2026-12-14 10:00:00", 2, "14")));
        info.setWeatherDailyInfo(Arrays.asList(
                new WeatherDailyInfo("2026-12-15", "Tuesday", 3, "14", "5"),
                new WeatherDailyInfo("2026-12-16", "Wednesday", 1, "16", "7")));
        return info;
    }

    private View build(WeatherInfo info, int style) {
        CardView card = CardViewFactory.createCardView(context, WeatherCardData.CARD_TYPE, style);
        assertNotNull(card);
        card.bindData(new WeatherCardData(info, DEEPLINK));
        return (View) card;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void floatCardShowsTheForecastAndATapOpensTheWeatherLink() {
        PackageInfo weatherApp = new PackageInfo();
        weatherApp.packageName = "com.vivo.weather";
        Shadows.shadowOf(context.getPackageManager()).installPackage(weatherApp);
        WeatherInfo info = forecast();
        info.setShowDetail(1);
        View card = build(info, 0);

        assertEquals("Hangzhou", text(card, R.id.weather_city));
        assertEquals("Cloudy", text(card, R.id.weather_condition));
        assertEquals("12°", text(card, R.id.weather_temperature));
        assertEquals("15~6℃", text(card, R.id.weather_temperature_range));
        RecyclerView hourly = card.findViewById(R.id.weather_recycler_view);
        assertEquals(3, hourly.getAdapter().getItemCount());

        EventBus.getDefault().register(this);
        card.performClick();
        assertEquals(1, posted.size());
        VerticalsPayload payload = (VerticalsPayload) posted.get(0).getPayload();
        assertEquals(context.getString(R.string.weather),
                payload.getSceneList().get(0).getSlot().get("app_name"));
        assertEquals(Uri.parse(DEEPLINK), GlobalCommandBuilder.mActivityIntent.getData());
    }

    @Test
    public void highlightAndShowDetailApplyToTheFloatCardOnlyAndTheFullCardListsBothForecasts() {
        WeatherInfo info = forecast();
        info.setHighLight("humidity");
        View brief = build(info, 0);
        assertEquals("65%", text(brief, R.id.weather_temperature));
        // Without showDetail the float card leaves the forecasts out.
        assertNull(((RecyclerView) brief.findViewById(R.id.weather_recycler_view)).getAdapter());

        View full = build(info, 1);
        assertTrue(full instanceof WeatherFullCardView);
        assertEquals("Hangzhou", text(full, R.id.weather_city));
        assertEquals("12°", text(full, R.id.weather_temperature));
        assertEquals(3, ((RecyclerView) full.findViewById(R.id.weather_recycler_view)).getAdapter().getItemCount());
        assertEquals(2, ((ListView) full.findViewById(R.id.weather_list_view)).getAdapter().getCount());
    }
}
