package com.vivo.agent.model.carddata;

/**
 * Scheduled power on/off: the times, the repeat days and which of the two are set
 * (onAndOff 1: on only, 2: off only, 3: both).
 */
public class SettingsTimerSwitchCardData extends BaseCardData {
    public static final int CARD_TYPE = 84;

    private String nlgText;
    private int type;
    private String repeatText;
    private int daysOfWeek;
    private int onAndOff;
    private int onHour;
    private int onMinutes;
    private int offHour;
    private int offMinutes;
    private String showOnTime;
    private String showOffTime;
    private boolean btnOn;
    private int mId;

    public SettingsTimerSwitchCardData(String nlgText, int type, String repeatText) {
        super(CARD_TYPE);
        this.nlgText = nlgText;
        this.type = type;
        this.repeatText = repeatText;
    }

    public String getNlgText() {
        return nlgText;
    }

    public int getType() {
        return type;
    }

    public String getRepeatText() {
        return repeatText;
    }

    public int getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(int daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public int getOnAndOff() {
        return onAndOff;
    }

    public void setOnAndOff(int onAndOff) {
        this.onAndOff = onAndOff;
    }

    public int getOnHour() {
        return onHour;
    }

    public void setOnHour(int onHour) {
        this.onHour = onHour;
    }

    public int getOnMinutes() {
        return onMinutes;
    }

    public void setOnMinutes(int onMinutes) {
        this.onMinutes = onMinutes;
    }

    public int getOffHour() {
        return offHour;
    }

    public void setOffHour(int offHour) {
        this.offHour = offHour;
    }

    public int getOffMinutes() {
        return offMinutes;
    }

    public void setOffMinutes(int offMinutes) {
        this.offMinutes = offMinutes;
    }

    public String getShowOnTime() {
        return showOnTime;
    }

    public void setShowOnTime(String showOnTime) {
        this.showOnTime = showOnTime;
    }

    public String getShowOffTime() {
        return showOffTime;
    }

    public void setShowOffTime(String showOffTime) {
        this.showOffTime = showOffTime;
    }

    public boolean isBtnOn() {
        return btnOn;
    }

    public void setBtnOn(boolean btnOn) {
        this.btnOn = btnOn;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int id) {
        this.mId = id;
    }
}
