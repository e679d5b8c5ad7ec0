package com.vivo.weathersdk.bean.info;

/**
 * The current weather of a city.
 */
public class LiveBean {
    private String condition;
    private String temp;
    private int icon;
    private int background;
    private String releaseTime;
    private String mobileLink;
    private String lastHourTemp;
    private String currentDate;
    private String countryName;
    private int countryBackground;
    private String updateTime;
    private int invalid;
    private String conditionCode;
    private int uvIndex;
    private int newIcon;

    public LiveBean() {
    }

    public LiveBean(String condition, String temp, int icon, int background, String releaseTime, String mobileLink, int newIcon) {
        this.condition = condition;
        this.temp = temp;
        this.icon = icon;
        this.background = background;
        this.releaseTime = releaseTime;
        this.mobileLink = mobileLink;
        this.newIcon = newIcon;
    }

    public LiveBean(String condition, String temp, int icon, int background, String releaseTime, String mobileLink, String lastHourTemp, String currentDate, String countryName, int countryBackground, String updateTime, int invalid, String conditionCode, int uvIndex, int newIcon) {
        this.condition = condition;
        this.temp = temp;
        this.icon = icon;
        this.background = background;
        this.releaseTime = releaseTime;
        this.mobileLink = mobileLink;
        this.lastHourTemp = lastHourTemp;
        this.currentDate = currentDate;
        this.countryName = countryName;
        this.countryBackground = countryBackground;
        this.updateTime = updateTime;
        this.invalid = invalid;
        this.conditionCode = conditionCode;
        this.uvIndex = uvIndex;
        this.newIcon = newIcon;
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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getMobileLink() {
        return mobileLink;
    }

    public void setMobileLink(String mobileLink) {
        this.mobileLink = mobileLink;
    }

    public String getLastHourTemp() {
        return lastHourTemp;
    }

    public void setLastHourTemp(String lastHourTemp) {
        this.lastHourTemp = lastHourTemp;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getCountryBackground() {
        return countryBackground;
    }

    public void setCountryBackground(int countryBackground) {
        this.countryBackground = countryBackground;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getInvalid() {
        return invalid;
    }

    public void setInvalid(int invalid) {
        this.invalid = invalid;
    }

    public String getConditionCode() {
        return conditionCode;
    }

    public void setConditionCode(String conditionCode) {
        this.conditionCode = conditionCode;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    public int getNewIcon() {
        return newIcon;
    }

    public void setNewIcon(int newIcon) {
        this.newIcon = newIcon;
    }
}
