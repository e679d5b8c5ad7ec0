package com.vivo.weathersdk.bean.info;

/**
 * A city of the weather app: id, name, time zone, whether it is the located, recommended, notified or widget city, and its country, parent city and index links.
 */
public class CityBean {
    private String cityId;
    private String cityName;
    private String timezone;
    private boolean local;
    private boolean recommend;
    private boolean noticeMark;
    private boolean widgetSelected;
    private String countryCode;
    private String parentId;
    private String parentCity;
    private String pm25Url;
    private String uvIndexUrl;
    private String uvIndex;
    private int uvIndexLevel;

    public CityBean() {
    }

    public CityBean(String cityId, String cityName, String timezone, boolean local, boolean recommend, boolean noticeMark, boolean widgetSelected, String countryCode, String parentId, String parentCity, String pm25Url, String uvIndexUrl, String uvIndex, int uvIndexLevel) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.timezone = timezone;
        this.local = local;
        this.recommend = recommend;
        this.noticeMark = noticeMark;
        this.widgetSelected = widgetSelected;
        this.countryCode = countryCode;
        this.parentId = parentId;
        this.parentCity = parentCity;
        this.pm25Url = pm25Url;
        this.uvIndexUrl = uvIndexUrl;
        this.uvIndex = uvIndex;
        this.uvIndexLevel = uvIndexLevel;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public boolean isNoticeMark() {
        return noticeMark;
    }

    public void setNoticeMark(boolean noticeMark) {
        this.noticeMark = noticeMark;
    }

    public boolean isWidgetSelected() {
        return widgetSelected;
    }

    public void setWidgetSelected(boolean widgetSelected) {
        this.widgetSelected = widgetSelected;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentCity() {
        return parentCity;
    }

    public void setParentCity(String parentCity) {
        this.parentCity = parentCity;
    }

    public String getPm25Url() {
        return pm25Url;
    }

    public void setPm25Url(String pm25Url) {
        this.pm25Url = pm25Url;
    }

    public String getUvIndexUrl() {
        return uvIndexUrl;
    }

    public void setUvIndexUrl(String uvIndexUrl) {
        this.uvIndexUrl = uvIndexUrl;
    }

    public String getUvIndex() {
        return uvIndex;
    }

    public void setUvIndex(String uvIndex) {
        this.uvIndex = uvIndex;
    }

    public int getUvIndexLevel() {
        return uvIndexLevel;
    }

    public void setUvIndexLevel(int uvIndexLevel) {
        this.uvIndexLevel = uvIndexLevel;
    }
}
