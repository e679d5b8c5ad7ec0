package com.vivo.agent.model.carddata;

import com.vivo.agent.util.AlarmUtils;

import java.util.List;

/**
 * The user's alarms; operation "delete" shows them as deleted.
 */
public class AllAlarmClockCardData extends BaseCardData {
    public static final int CARD_TYPE = 42;

    private List<AlarmUtils.Alarm> alarmList;
    private String operation;
    private String showText;
    private boolean showApp;

    public AllAlarmClockCardData(List<AlarmUtils.Alarm> alarmList, String operation, String showText, boolean showApp) {
        super(CARD_TYPE);
        this.alarmList = alarmList;
        this.operation = operation;
        this.showText = showText;
        this.showApp = showApp;
    }

    public List<AlarmUtils.Alarm> getAlarmList() {
        return alarmList;
    }

    public String getOperation() {
        return operation;
    }

    public String getShowText() {
        return showText;
    }

    public boolean isShowApp() {
        return showApp;
    }
}
