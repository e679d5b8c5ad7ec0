package com.vivo.agent.content.model.bean;

/**
 * One row of the common key/value table: a cached value (often JSON) stored under a key.
 */
public class CommonKeyValueBean {
    private int id;
    private String key;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
