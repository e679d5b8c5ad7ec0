package com.vivo.weathersdk.bean.info;

/**
 * Details of the current weather: sun times, felt temperature, humidity, wind and pressure.
 */
public class DetailBean {
    private String sunrise;
    private String sunset;
    private String warmth;
    private String humidity;
    private String windDirection;
    private String windLevel;
    private String presure;

    public DetailBean() {
    }

    public DetailBean(String sunrise, String sunset, String warmth, String humidity, String windDirection, String windLevel, String presure) {
        this.sunrise = sunrise;
        this.sunset = sunset;
        this.warmth = warmth;
        this.humidity = humidity;
        this.windDirection = windDirection;
        this.windLevel = windLevel;
        this.presure = presure;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public String getWarmth() {
        return warmth;
    }

    public void setWarmth(String warmth) {
        this.warmth = warmth;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindLevel() {
        return windLevel;
    }

    public void setWindLevel(String windLevel) {
        this.windLevel = windLevel;
    }

    public String getPresure() {
        return presure;
    }

    public void setPresure(String presure) {
        this.presure = presure;
    }
}
