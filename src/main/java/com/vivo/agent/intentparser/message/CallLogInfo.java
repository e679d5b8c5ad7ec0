package com.vivo.agent.intentparser.message;

/**
 * The last call with a contact as read from the call log: number, cached name and date (the
 * milliseconds since the epoch, as text).
 */
public class CallLogInfo {
    private String number;
    private String name;
    private String date;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
