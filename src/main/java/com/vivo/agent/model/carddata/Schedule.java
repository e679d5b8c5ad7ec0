package com.vivo.agent.model.carddata;

import android.content.Intent;

import java.util.List;

/**
 * Calendar events found or changed by a schedule command. scheduleType tells the command
 * (search, create, delete); needNotDisappear keeps the float window open while it is shown.
 */
public class Schedule extends BaseCardData {
    public static final int CARD_TYPE = 38;

    public static final String schedule_search = "schedule.schedule_search";
    public static final String schedule_delete = "schedule.schedule_delete";

    /** Whether the float window stays while the last schedule card is shown. */
    public static boolean needNotDisappear;

    private int scheduleType;
    private String message;
    private List<ScheduleData> dataList;
    private boolean deleted;
    private boolean hasPlayedVoice;
    private String keyWords;
    private String entrySource;

    public Schedule(int scheduleType, String message, List<ScheduleData> dataList, boolean floatNotDisappear, boolean deleted) {
        super(CARD_TYPE);
        this.scheduleType = scheduleType;
        this.message = message;
        this.dataList = dataList;
        this.deleted = deleted;
        needNotDisappear = floatNotDisappear;
        setTitleText(message);
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public String getMessage() {
        return message;
    }

    public List<ScheduleData> getDataList() {
        return dataList;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean getHasPlayedVoice() {
        return hasPlayedVoice;
    }

    public void setHasPlayedVoice(boolean hasPlayedVoice) {
        this.hasPlayedVoice = hasPlayedVoice;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getEntrySource() {
        return entrySource;
    }

    public void setEntrySource(String entrySource) {
        this.entrySource = entrySource;
    }

    /** One calendar event: what, when (millis), where, and the intent that opens it. */
    public static class ScheduleData {
        private long mEventID;
        private String title;
        private long startTime;
        private long endTime;
        private boolean allDay;
        private String location;
        private Intent intent;

        public ScheduleData(long eventID, String title, long startTime, long endTime, boolean allDay, String location, Intent intent) {
            this.mEventID = eventID;
            this.title = title;
            this.startTime = startTime;
            this.endTime = endTime;
            this.allDay = allDay;
            this.location = location;
            this.intent = intent;
        }

        public long getmEventID() {
            return mEventID;
        }

        public String getTitle() {
            return title;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public boolean isAllDay() {
            return allDay;
        }

        public String getLocation() {
            return location;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
