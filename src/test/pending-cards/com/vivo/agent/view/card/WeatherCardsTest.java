package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.model.bean.weather.WeatherDailyInfo;
import com.vivo.agent.model.bean.weather.WeatherHourlyInfo;
import com.vivo.agent.model.bean.weather.WeatherInfo;
import com.vivo.agent.model.carddata.WeatherCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job 20: the weather card, built by CardViewFactory from a forecast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherCardsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private WeatherCardData forecast() {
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
        info.setSunRise("06:40");
        info.setSunSet("17:00");
        info.setWeatherHourlyInfo(Arrays.asList(
                new WeatherHourlyInfo("2026-12-14 08:00:00", 1, "12"),
                new WeatherHourlyInfo("2026-12-14 09:00:00", 1, "13"),
                new WeatherHourlyInfo("2026-12-14 10:00:00", 2, "14")));
        info.setWeatherDailyInfo(Arrays.asList(
                new WeatherDailyInfo("2026-12-15", "Tuesday", 3, "14", "5")));
        return new WeatherCardData(info, "weather://detail?city=Hangzhou");
    }

    @Test
    public void weatherCardShowsPlaceConditionAndTemperatures() {
        CardView card = CardViewFactory.createCardView(context, WeatherCardData.CARD_TYPE, 0);
        assertNotNull(card);
        card.bindData(forecast());
        View view = (View) card;

        assertEquals("Hangzhou", ((TextView) view.findViewById(R.id.weather_city)).getText().toString());
        assertEquals("Cloudy", ((TextView) view.findViewById(R.id.weather_condition)).getText().toString());
        assertEquals("12°", ((TextView) view.findViewById(R.id.weather_temperature)).getText().toString());
        assertEquals("15~6℃", ((TextView) view.findViewById(R.id.weather_temperature_range)).getText().toString());
        RecyclerView hourly = view.findViewById(R.id.weather_recycler_view);
        assertEquals(3, hourly.getAdapter().getItemCount());
    }
}
