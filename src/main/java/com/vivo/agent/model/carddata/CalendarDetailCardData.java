package com.vivo.agent.model.carddata;

import java.util.ArrayList;
import java.util.List;

/**
 * One day in the calendar: the date (dateTime "yyyy-MM-dd"), its titles (lunar date, festival),
 * a greeting, a festival picture and the day's events.
 */
public class CalendarDetailCardData extends BaseCardData {
    public static final int CARD_TYPE = 39;

    private String dateTime;
    private String titleFormat;
    private String mainTitleNumberText;
    private String mainTitleTextStr;
    private String subTitle;
    private String greetings;
    private String festivalimage;
    private String scheduleText;
    /** The day's events; a day without any (a festival) has an empty list. */
    private List<Schedule.ScheduleData> scheduleDataList = new ArrayList<>();
    private String verticalIntent;

    public CalendarDetailCardData(String dateTime, String mainTitleNumberText, String mainTitleTextStr, String subTitle) {
        this(CARD_TYPE, dateTime, mainTitleNumberText, mainTitleTextStr, subTitle);
    }

    protected CalendarDetailCardData(int cardType, String dateTime, String mainTitleNumberText, String mainTitleTextStr, String subTitle) {
        super(cardType);
        this.dateTime = dateTime;
        this.mainTitleNumberText = mainTitleNumberText;
        this.mainTitleTextStr = mainTitleTextStr;
        this.subTitle = subTitle;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getTitleFormat() {
        return titleFormat;
    }

    public void setTitleFormat(String titleFormat) {
        this.titleFormat = titleFormat;
    }

    public String getMainTitleNumberText() {
        return mainTitleNumberText;
    }

    public String getMainTitleTextStr() {
        return mainTitleTextStr;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getGreetings() {
        return greetings;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public String getFestivalimage() {
        return festivalimage;
    }

    public void setFestivalimage(String festivalimage) {
        this.festivalimage = festivalimage;
    }

    public String getScheduleText() {
        return scheduleText;
    }

    public void setScheduleText(String scheduleText) {
        this.scheduleText = scheduleText;
    }

    public List<Schedule.ScheduleData> getScheduleDataList() {
        return scheduleDataList;
    }

    public void setScheduleDataList(List<Schedule.ScheduleData> scheduleDataList) {
        this.scheduleDataList = scheduleDataList;
    }

    public String getVerticalIntent() {
        return verticalIntent;
    }

    public void setVerticalIntent(String verticalIntent) {
        this.verticalIntent = verticalIntent;
    }
}
