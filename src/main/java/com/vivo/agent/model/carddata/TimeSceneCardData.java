package com.vivo.agent.model.carddata;

/**
 * A time scene (morning, evening...) card; it knows whether it is shown in the full-screen page.
 */
public class TimeSceneCardData extends BaseCardData {
    public static final int CARD_TYPE = 23;

    private boolean toFullActivity;

    public TimeSceneCardData() {
        super(CARD_TYPE);
    }

    public boolean isToFullActivity() {
        return toFullActivity;
    }

    public void setToFullActivity(boolean toFullActivity) {
        this.toFullActivity = toFullActivity;
    }
}
