package com.vivo.agent.model.carddata;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Several apps in a grid; a tap opens the app.
 */
public class AppsCardData extends BaseCardData {
    public static final int CARD_TYPE = 12;

    private String nlgString;
    private List<AppData> list;

    public AppsCardData(String nlgString, List<AppData> list) {
        super(CARD_TYPE);
        this.nlgString = nlgString;
        this.list = list;
    }

    public String getNlgString() {
        return nlgString;
    }

    public List<AppData> getList() {
        return list;
    }

    public static class AppData {
        private String packageName;
        private String appName;
        private Bitmap appIcon;
        private boolean isDouble;

        public AppData(String packageName, boolean isDouble) {
            this.packageName = packageName;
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

        public boolean isDouble() {
            return isDouble;
        }
    }
}
