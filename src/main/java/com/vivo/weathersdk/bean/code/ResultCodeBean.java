package com.vivo.weathersdk.bean.code;

/**
 * Bit mask of the cities to read: 1 the first city, 2 the second.
 */
public class ResultCodeBean {
    private int value;

    public ResultCodeBean() {
    }

    public ResultCodeBean(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
