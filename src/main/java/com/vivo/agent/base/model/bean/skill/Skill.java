package com.vivo.agent.base.model.bean.skill;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A skill the user taught by doing it: the app it starts in, that app's version, and the
 * recorded actions in order. Stored and sent as JSON.
 */
public class Skill {
    private String packageName;
    private int version;
    private List<SkillAction> actions = new ArrayList<>();

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<SkillAction> getActions() {
        if (actions == null) {
            actions = new ArrayList<>();
        }
        return actions;
    }

    public void addAction(SkillAction action) {
        getActions().add(action);
    }

    public void removeAll() {
        getActions().clear();
    }

    /**
     * One recorded action. actionType: 0 click on a view, 1 scroll, 2 text input, 3 open an app
     * (activity, or intentUri), 4 touch at a point (with the view there, if any), 6 a key
     * (keycode: 3 home, 4 back, 66 enter).
     */
    public static class SkillAction {
        public int actionType;
        public String packageName;
        public String activityName;
        public String intentUri;
        public String resourceId;
        public String className;
        public String viewText;
        public List<String> viewTexts;
        public String contentDesc;
        public String inputText;
        public String layoutPath;
        public int keycode;
        public float x;
        public float y;
        public float endX;
        public float endY;
        public int duration;
        public int waitTime;
        public int screenWidth;
        public int screenHeight;
        public String versionName;
        public int versionCode;
        public String app;
        public boolean clone;
        public ListViewInfo listViewMaybe;

        /** A key press, or a global action, by its code. */
        public SkillAction(int keycode) {
            this.actionType = 6;
            this.keycode = keycode;
        }

        /** Opening an app at its activity. */
        public SkillAction(String packageName, String activityName) {
            this.actionType = 3;
            this.packageName = packageName;
            this.activityName = activityName;
        }

        /** Opening an app by its launch intent. */
        public SkillAction(String packageName, String activityName, String intentUri) {
            this(packageName, activityName);
            this.intentUri = intentUri;
        }

        /** Text typed into a view (viewText: the text before). */
        public SkillAction(String resourceId, String className, String viewText, String contentDesc, String inputText,
                           String packageName, String layoutPath) {
            this(resourceId, className, viewText, contentDesc, packageName, layoutPath);
            this.actionType = 2;
            this.inputText = inputText;
        }

        /** A click on a view. */
        public SkillAction(String resourceId, String className, String viewText, String contentDesc,
                           String packageName, String layoutPath) {
            this.actionType = 0;
            this.resourceId = resourceId;
            this.className = className;
            this.viewText = viewText;
            this.contentDesc = contentDesc;
            this.packageName = packageName;
            this.layoutPath = layoutPath;
        }

        /** A touch at a point. */
        public SkillAction(float x, float y) {
            this.actionType = 4;
            this.x = x;
            this.y = y;
        }

        /** A touch at a point on a view. */
        public SkillAction(String resourceId, String className, String viewText, String contentDesc, String inputText,
                           String packageName, String layoutPath, float x, float y) {
            this(resourceId, className, viewText, contentDesc, inputText, packageName, layoutPath);
            this.actionType = 4;
            this.x = x;
            this.y = y;
        }

        /** A scroll from one point to another, taking duration ms. */
        public SkillAction(float x1, float y1, float x2, float y2, int duration) {
            this.actionType = 1;
            this.x = x1;
            this.y = y1;
            this.endX = x2;
            this.endY = y2;
            this.duration = duration;
        }

        public void setViewInfo(String resourceId, String className, String viewText, String contentDesc,
                                String layoutPath) {
            this.resourceId = resourceId;
            this.className = className;
            this.viewText = viewText;
            this.contentDesc = contentDesc;
            this.layoutPath = layoutPath;
        }

        public void setViewTexts(List<String> viewTexts) {
            this.viewTexts = viewTexts;
        }

        /** Keeps where the view sits in a list, when it is in one (null: not in a list). */
        public void setListViewMaybe(ListViewInfo info) {
            this.listViewMaybe = info;
        }

        public void setScreenInfo(int screenWidth, int screenHeight) {
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }

        public void setWaitTime(int waitTime) {
            this.waitTime = waitTime;
        }

        public void setVersion(String versionName, int versionCode, String app) {
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.app = app;
        }

        public void setClone(boolean clone) {
            this.clone = clone;
        }

        public boolean isClone() {
            return clone;
        }

        /** The same action on the same view (a repeated input or scroll). */
        public boolean equalsTo(SkillAction other) {
            return other != null && actionType == other.actionType
                    && TextUtils.equals(packageName, other.packageName)
                    && TextUtils.equals(resourceId, other.resourceId)
                    && TextUtils.equals(className, other.className)
                    && TextUtils.equals(layoutPath, other.layoutPath);
        }

        @Override
        public String toString() {
            return "SkillAction{actionType=" + actionType + ", packageName=" + packageName + ", resourceId="
                    + resourceId + ", viewText=" + viewText + ", inputText=" + inputText + ", keycode=" + keycode + "}";
        }
    }
}
