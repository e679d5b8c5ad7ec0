package com.vivo.agent.base.model.bean;

/**
 * One time-scene task (a row of the time_scene table): what rings it (a time or a condition such
 * as bluetooth, wifi, or arriving at/leaving a location), what to remind of, and the app action it
 * may run. taskRemindType: 0 armed, 1 expired, 3 finished.
 */
public class TimeSceneBean {
    private long id;
    private String condition;
    private long remindTime;
    private String taskContent;
    private boolean repeatTask;
    private int taskRemindType;
    private String appAction;
    private String appActionMsg;
    private String appIntention;
    private String appPackage = "";
    private String location;
    private String orientation;
    private boolean tipFlag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public boolean isRepeatTask() {
        return repeatTask;
    }

    public void setRepeatTask(boolean repeatTask) {
        this.repeatTask = repeatTask;
    }

    public int getTaskRemindType() {
        return taskRemindType;
    }

    public void setTaskRemindType(int taskRemindType) {
        this.taskRemindType = taskRemindType;
    }

    public String getAppAction() {
        return appAction;
    }

    public void setAppAction(String appAction) {
        this.appAction = appAction;
    }

    public String getAppActionMsg() {
        return appActionMsg;
    }

    public void setAppActionMsg(String appActionMsg) {
        this.appActionMsg = appActionMsg;
    }

    public String getAppIntention() {
        return appIntention;
    }

    public void setAppIntention(String appIntention) {
        this.appIntention = appIntention;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public boolean getTipFlag() {
        return tipFlag;
    }

    public void setTipFlag(boolean tipFlag) {
        this.tipFlag = tipFlag;
    }

    @Override
    public String toString() {
        return "TimeSceneBean{" + id + ", " + condition + ", " + remindTime + ", " + appAction + "}";
    }
}
