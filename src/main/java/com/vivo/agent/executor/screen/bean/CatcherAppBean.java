package com.vivo.agent.executor.screen.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One app of the screen-reading app list (the "list" of the app list file): how its pages are
 * caught. activityList holds the pages named in "activityName", each with the widget that tells
 * the article page (detailKey "viewName"/"viewId", detailValue) and its highLight mode;
 * exceptActivities the pages of "exceptActivity".
 */
public class CatcherAppBean {
    public String pkgName;
    public String appName;
    public boolean browser;
    public int measureUnit;
    public int topHeight;
    public long catchVersionRequire;
    public boolean inBlackList;
    public HashMap<String, ActivityBean> activityList;
    public List<String> exceptActivities;

    public static class ActivityBean {
        public String detailKey;
        public String detailValue;
        public int highLight;
    }

    /** Entries are page objects ({"name", "detailKey", "detailValue", "highLight"}) or plain page names. */
    public void appendActivity(JSONArray array) {
        if (array == null) {
            return;
        }
        if (activityList == null) {
            activityList = new HashMap<>(array.length());
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            ActivityBean bean = new ActivityBean();
            String name;
            if (item != null) {
                name = item.optString("name");
                bean.detailKey = item.optString("detailKey");
                bean.detailValue = item.optString("detailValue");
                bean.highLight = item.optInt("highLight", 0);
            } else {
                name = array.optString(i);
            }
            if (name != null && !name.isEmpty()) {
                activityList.put(name, bean);
            }
        }
    }

    public void appendExceptActivity(JSONArray array) {
        if (array == null) {
            return;
        }
        if (exceptActivities == null) {
            exceptActivities = new ArrayList<>(array.length());
        }
        for (int i = 0; i < array.length(); i++) {
            String name = array.optString(i);
            if (!name.isEmpty()) {
                exceptActivities.add(name);
            }
        }
    }
}
