package com.vivo.agent.model.bean.weather;

/**
 * One hour of the forecast. time is "yyyy-MM-dd HH:mm:ss"; icon is the weather state id.
 */
public class WeatherHourlyInfo {
    private String time;
    private int icon;
    private String temp;

    public WeatherHourlyInfo(String time, int icon, String temp) {
        this.time = time;
        this.icon = icon;
        this.temp = temp;
    }

    public String getTime() {
        return time;
    }

    public int getIcon() {
        return icon;
    }

    public String getTemp() {
        return temp;
    }
}
