package com.vivo.weathersdk.bean.info;

/**
 * The forecast of one day.
 */
public class DayBean {
    private String date;
    private String week;
    private String high;
    private String low;
    private String prob;
    private String mobileLink;
    private String condition;
    private int icon;
    private int newIcon;
    private String sunrise;
    private String sunset;

    public DayBean() {
    }

    public DayBean(String date, String week, String high, String low, String prob, String mobileLink, String condition, int icon, int newIcon, String sunrise, String sunset) {
        this.date = date;
        this.week = week;
        this.high = high;
        this.low = low;
        this.prob = prob;
        this.mobileLink = mobileLink;
        this.condition = condition;
        this.icon = icon;
        this.newIcon = newIcon;
        this.sunrise = sunrise;
        this.sunset = sunset;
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

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getProb() {
        return prob;
    }

    public void setProb(String prob) {
        this.prob = prob;
    }

    public String getMobileLink() {
        return mobileLink;
    }

    public void setMobileLink(String mobileLink) {
        this.mobileLink = mobileLink;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getNewIcon() {
        return newIcon;
    }

    public void setNewIcon(int newIcon) {
        this.newIcon = newIcon;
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
}
