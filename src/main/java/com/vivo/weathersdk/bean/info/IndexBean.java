package com.vivo.weathersdk.bean.info;

/**
 * A life index (1 dressing, 2 comfort, 3 sun protection): its value, category and details.
 */
public class IndexBean {
    private int type;
    private int index;
    private String category;
    private String details;

    public IndexBean() {
    }

    public IndexBean(int type, int index, String category, String details) {
        this.type = type;
        this.index = index;
        this.category = category;
        this.details = details;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
