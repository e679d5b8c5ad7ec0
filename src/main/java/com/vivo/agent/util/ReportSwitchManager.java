package com.vivo.agent.util;

/**
 * Turns the app's data reporting on or off (on once the user agrees to the privacy policy).
 */
public class ReportSwitchManager {
    private static volatile ReportSwitchManager sInstance;

    public static ReportSwitchManager getInstance() {
        if (sInstance == null) {
            synchronized (ReportSwitchManager.class) {
                if (sInstance == null) {
                    sInstance = new ReportSwitchManager();
                }
            }
        }
        return sInstance;
    }

    public void setReportEnabled(boolean enabled) {
        DataReportUtil.getInstance().setReportEnabled(enabled);
    }
}
