package com.vivo.agent.model.carddata;

import com.vivo.agent.util.AlarmUtils;

import java.util.List;

/**
 * Several alarms that match a command; the user picks one.
 */
public class AlarmClockSelectCardData extends BaseCardData {
    public static final int CARD_TYPE = 41;

    private List<AlarmUtils.Alarm> alarms;
    private String intent;
    private String intentSource;
    private boolean showApp;

    public AlarmClockSelectCardData(List<AlarmUtils.Alarm> alarms, String intent, String intentSource, boolean showApp) {
        super(CARD_TYPE);
        this.alarms = alarms;
        this.intent = intent;
        this.intentSource = intentSource;
        this.showApp = showApp;
    }

    public List<AlarmUtils.Alarm> getAlarms() {
        return alarms;
    }

    public String getIntent() {
        return intent;
    }

    public String getIntentSource() {
        return intentSource;
    }

    public boolean isShowApp() {
        return showApp;
    }
}
