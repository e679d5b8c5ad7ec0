package com.vivo.agent.model.carddata;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A list of apps or intents to choose from. intentType picks how the list is shown and what a
 * tap sends (0: app list, 1 and 4: list with icons, 2: list with a "not needed" row, 3: plain
 * list).
 */
public class IntentChooseCardData extends BaseCardData {
    public static final int CARD_TYPE = 9;

    private String nlgText;
    private int intentType;
    private List<IntentChooseItemData> list;
    public boolean hasAddNotNeed;

    public IntentChooseCardData(String nlgText, int intentType, List<IntentChooseItemData> list) {
        super(CARD_TYPE);
        this.nlgText = nlgText;
        this.intentType = intentType;
        this.list = list;
        setTitleText(nlgText);
    }

    public String getNlgText() {
        return nlgText;
    }

    public int getIntentType() {
        return intentType;
    }

    public List<IntentChooseItemData> getList() {
        return list;
    }

    public boolean isHasAddNotNeed() {
        return hasAddNotNeed;
    }

    public void setHasAddNotNeed(boolean hasAddNotNeed) {
        this.hasAddNotNeed = hasAddNotNeed;
    }

    public static class IntentChooseItemData {
        private String packageName;
        private String appName;
        private Bitmap appIcon;
        private boolean isDouble;
        private String intent;

        public IntentChooseItemData(String packageName) {
            this.packageName = packageName;
        }

        /** An intent list row (types 1 and 3): the package and the intent's words. */
        public IntentChooseItemData(String packageName, String intent) {
            this.packageName = packageName;
            this.intent = intent;
        }

        public IntentChooseItemData(String packageName, String appName, boolean isDouble) {
            this(packageName);
            this.appName = appName;
            this.isDouble = isDouble;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public Bitmap getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(Bitmap appIcon) {
            this.appIcon = appIcon;
        }

        /** The intent's words, shown for the intent lists (types 1 and 3). */
        public String getIntent() {
            return intent;
        }

        public void setIntent(String intent) {
            this.intent = intent;
        }

        /** A second (cloned) copy of the app. */
        public boolean isDouble() {
            return isDouble;
        }

        @Override
        public String toString() {
            return appName != null ? appName : packageName;
        }
    }
}
