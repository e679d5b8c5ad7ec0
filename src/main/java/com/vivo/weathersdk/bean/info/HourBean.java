package com.vivo.weathersdk.bean.info;

/**
 * The forecast of one hour.
 */
public class HourBean {
    private String time;
    private String temp;
    private int pic;
    private int count;
    private String mobileLink;
    private String prob;
    private String pm25Index;
    private int newPic;

    public HourBean() {
    }

    public HourBean(String time, String temp, int pic, int count, String mobileLink, int newPic) {
        this.time = time;
        this.temp = temp;
        this.pic = pic;
        this.count = count;
        this.mobileLink = mobileLink;
        this.newPic = newPic;
    }

    public HourBean(String time, String temp, int pic, int count, String mobileLink, String prob, int newPic) {
        this.time = time;
        this.temp = temp;
        this.pic = pic;
        this.count = count;
        this.mobileLink = mobileLink;
        this.prob = prob;
        this.newPic = newPic;
    }

    public HourBean(String time, String temp, int pic, int count, String mobileLink, String prob, String pm25Index, int newPic) {
        this.time = time;
        this.temp = temp;
        this.pic = pic;
        this.count = count;
        this.mobileLink = mobileLink;
        this.prob = prob;
        this.pm25Index = pm25Index;
        this.newPic = newPic;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMobileLink() {
        return mobileLink;
    }

    public void setMobileLink(String mobileLink) {
        this.mobileLink = mobileLink;
    }

    public String getProb() {
        return prob;
    }

    public void setProb(String prob) {
        this.prob = prob;
    }

    public String getPm25Index() {
        return pm25Index;
    }

    public void setPm25Index(String pm25Index) {
        this.pm25Index = pm25Index;
    }

    public int getNewPic() {
        return newPic;
    }

    public void setNewPic(int newPic) {
        this.newPic = newPic;
    }
}
