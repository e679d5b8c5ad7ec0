package com.vivo.agent.model.bean.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather of one place: now (time "yyyy-MM-dd HH:mm"), today's range, warnings, and the
 * hourly and daily forecasts. highLight names the value the card shows large ("humidity",
 * "air_pollution" or the temperature); showDetail 1 shows the detail rows.
 */
public class WeatherInfo {
    private String location;
    private String time;
    private String date;
    private String week;
    private int icon;
    private String condition;
    private String temp;
    private String maxTemp;
    private String minTemp;
    private String air;
    private String humidity;
    private String warning;
    private String highLight;
    private int showDetail;
    private String sunRise;
    private String sunSet;
    private List<WeatherHourlyInfo> weatherHourlyInfo = new ArrayList<>();
    private List<WeatherDailyInfo> weatherDailyInfo = new ArrayList<>();

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }

    public String getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }

    public String getAir() {
        return air;
    }

    public void setAir(String air) {
        this.air = air;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getHighLight() {
        return highLight;
    }

    public void setHighLight(String highLight) {
        this.highLight = highLight;
    }

    public int getShowDetail() {
        return showDetail;
    }

    public void setShowDetail(int showDetail) {
        this.showDetail = showDetail;
    }

    public String getSunRise() {
        return sunRise;
    }

    public void setSunRise(String sunRise) {
        this.sunRise = sunRise;
    }

    public String getSunSet() {
        return sunSet;
    }

    public void setSunSet(String sunSet) {
        this.sunSet = sunSet;
    }

    public List<WeatherHourlyInfo> getWeatherHourlyInfo() {
        return weatherHourlyInfo;
    }

    public void setWeatherHourlyInfo(List<WeatherHourlyInfo> weatherHourlyInfo) {
        this.weatherHourlyInfo = weatherHourlyInfo;
    }

    public List<WeatherDailyInfo> getWeatherDailyInfo() {
        return weatherDailyInfo;
    }

    public void setWeatherDailyInfo(List<WeatherDailyInfo> weatherDailyInfo) {
        this.weatherDailyInfo = weatherDailyInfo;
    }
}
