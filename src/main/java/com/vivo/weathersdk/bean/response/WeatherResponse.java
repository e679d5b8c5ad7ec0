package com.vivo.weathersdk.bean.response;

/**
 * The answer of a weather read: code 0 ok, 1 bad request, 3 city missing, 4 only one of two cities; the weather per city slot.
 */
public class WeatherResponse {
    private int code;
    private java.util.Map<Integer, com.vivo.weathersdk.bean.info.WeatherInfo> weatherInfos;

    public WeatherResponse() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public java.util.Map<Integer, com.vivo.weathersdk.bean.info.WeatherInfo> getWeatherInfos() {
        return weatherInfos;
    }

    public void setWeatherInfos(java.util.Map<Integer, com.vivo.weathersdk.bean.info.WeatherInfo> weatherInfos) {
        this.weatherInfos = weatherInfos;
    }
}
