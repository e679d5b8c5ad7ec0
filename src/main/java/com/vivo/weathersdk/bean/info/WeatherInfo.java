package com.vivo.weathersdk.bean.info;

/**
 * All the weather parts read for one city; a part not asked for stays null.
 */
public class WeatherInfo {
    private CityBean cityBean;
    private LiveBean liveBean;
    private java.util.List<HourBean> hourBeans;
    private java.util.List<DayBean> dayBeans;
    private DetailBean detailBean;
    private AirBean airBean;
    private AlertBean alertBean;
    private java.util.List<IndexBean> indexBeans;
    private java.util.List<AlertBean> alertBeanList;

    public WeatherInfo() {
    }

    public CityBean getCityBean() {
        return cityBean;
    }

    public void setCityBean(CityBean cityBean) {
        this.cityBean = cityBean;
    }

    public LiveBean getLiveBean() {
        return liveBean;
    }

    public void setLiveBean(LiveBean liveBean) {
        this.liveBean = liveBean;
    }

    public java.util.List<HourBean> getHourBeans() {
        return hourBeans;
    }

    public void setHourBeans(java.util.List<HourBean> hourBeans) {
        this.hourBeans = hourBeans;
    }

    public java.util.List<DayBean> getDayBeans() {
        return dayBeans;
    }

    public void setDayBeans(java.util.List<DayBean> dayBeans) {
        this.dayBeans = dayBeans;
    }

    public DetailBean getDetailBean() {
        return detailBean;
    }

    public void setDetailBean(DetailBean detailBean) {
        this.detailBean = detailBean;
    }

    public AirBean getAirBean() {
        return airBean;
    }

    public void setAirBean(AirBean airBean) {
        this.airBean = airBean;
    }

    public AlertBean getAlertBean() {
        return alertBean;
    }

    public void setAlertBean(AlertBean alertBean) {
        this.alertBean = alertBean;
    }

    public java.util.List<IndexBean> getIndexBeans() {
        return indexBeans;
    }

    public void setIndexBeans(java.util.List<IndexBean> indexBeans) {
        this.indexBeans = indexBeans;
    }

    public java.util.List<AlertBean> getAlertBeanList() {
        return alertBeanList;
    }

    public void setAlertBeanList(java.util.List<AlertBean> alertBeanList) {
        this.alertBeanList = alertBeanList;
    }
}
