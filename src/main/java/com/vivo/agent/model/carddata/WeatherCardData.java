package com.vivo.agent.model.carddata;

import com.vivo.agent.model.bean.weather.WeatherInfo;

/**
 * A weather forecast; mDeeplink opens the weather app on the same place.
 */
public class WeatherCardData extends BackgroundCardData {
    public static final int CARD_TYPE = 20;

    private WeatherInfo mWeatherInfo;
    private String mDeeplink;

    public WeatherCardData(WeatherInfo weatherInfo, String deeplink) {
        super(CARD_TYPE);
        this.mWeatherInfo = weatherInfo;
        this.mDeeplink = deeplink;
    }

    public WeatherInfo getmWeatherInfo() {
        return mWeatherInfo;
    }

    public String getmDeeplink() {
        return mDeeplink;
    }
}
