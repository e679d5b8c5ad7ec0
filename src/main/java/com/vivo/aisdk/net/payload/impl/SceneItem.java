package com.vivo.aisdk.net.payload.impl;

import java.util.Map;

/**
 * One intent of a verticals payload: the action ("domain.intent"), whether it can be executed
 * ("1"/"0"), whether it may run on the lock screen, what to say (nlg), slots and extra info.
 */
public class SceneItem {

    private String action;
    private String executable;
    private String screenLock;
    private String recommendQuery;
    private String display;
    private String nlg;
    private String sessionId;
    private Map<String, String> extraInfo;
    private Map<String, String> slot;

    public SceneItem() {
    }

    public SceneItem(String action, String executable, String screenLock, String nlg,
                     String display, Map<String, String> extraInfo, Map<String, String> slot) {
        this.action = action;
        this.executable = executable;
        this.screenLock = screenLock;
        this.nlg = nlg;
        this.display = display;
        this.extraInfo = extraInfo;
        this.slot = slot;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getExecutable() {
        return executable;
    }

    public void setExecutable(String executable) {
        this.executable = executable;
    }

    public String getScreenLock() {
        return screenLock;
    }

    public void setScreenLock(String screenLock) {
        this.screenLock = screenLock;
    }

    public String getRecommendQuery() {
        return recommendQuery;
    }

    public void setRecommendQuery(String recommendQuery) {
        this.recommendQuery = recommendQuery;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getNlg() {
        return nlg;
    }

    public void setNlg(String nlg) {
        this.nlg = nlg;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Map<String, String> getSlot() {
        return slot;
    }

    public void setSlot(Map<String, String> slot) {
        this.slot = slot;
    }

    @Override
    public String toString() {
        return "SceneItem{action=" + action + ", executable=" + executable + ", nlg=" + nlg
                + ", slot=" + slot + "}";
    }
}
