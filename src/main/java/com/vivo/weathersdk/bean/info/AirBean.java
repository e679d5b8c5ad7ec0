package com.vivo.weathersdk.bean.info;

/**
 * Air quality of a city: level code and name, AQI, PM2.5 and the detail page link.
 */
public class AirBean {
    private int levelCode;
    private String level;
    private String aqi;
    private String pm25;
    private String mobileLink;

    public AirBean() {
    }

    public AirBean(int levelCode, String level, String aqi, String pm25, String mobileLink) {
        this.levelCode = levelCode;
        this.level = level;
        this.aqi = aqi;
        this.pm25 = pm25;
        this.mobileLink = mobileLink;
    }

    public int getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(int levelCode) {
        this.levelCode = levelCode;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAqi() {
        return aqi;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public String getMobileLink() {
        return mobileLink;
    }

    public void setMobileLink(String mobileLink) {
        this.mobileLink = mobileLink;
    }
}
