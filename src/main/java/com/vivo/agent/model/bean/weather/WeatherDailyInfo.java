package com.vivo.agent.model.bean.weather;

/**
 * One day of the forecast. date is "yyyy-MM-dd"; icon is the weather state id.
 */
public class WeatherDailyInfo {
    private String date;
    private String week;
    private int icon;
    private String maxTemp;
    private String minTemp;

    public WeatherDailyInfo(String date, String week, int icon, String maxTemp, String minTemp) {
        this.date = date;
        this.week = week;
        this.icon = icon;
        this.maxTemp = maxTemp;
        this.minTemp = minTemp;
    }

    public String getDate() {
        return date;
    }

    public String getWeek() {
        return week;
    }

    public int getIcon() {
        return icon;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public String getMinTemp() {
        return minTemp;
    }
}
