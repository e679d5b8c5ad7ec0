package com.vivo.weathersdk.bean.code;

/**
 * Bit mask of the weather parts to read: 1 live, 2 hours, 4 days, 8 details, 16 air, 32 alert, 64 indexes, 128 alert list.
 */
public class CodeBean {
    private int value;

    public CodeBean() {
    }

    public CodeBean(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
