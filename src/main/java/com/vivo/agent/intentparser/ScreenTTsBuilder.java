package com.vivo.agent.intentparser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.util.LogUtils2;

/**
 * Screen reading (reading the text on screen aloud) rests on the system content catcher app,
 * which hands over the text on screen.
 */
public class ScreenTTsBuilder {
    private static final String TAG = "ScreenTTsBuilder";
    private static final String CONTENT_CATCHER_PACKAGE = "com.vivo.contentcatcher";

    /** Screen reading is offered when the content catcher is installed. */
    public static boolean isContentCatchSupport() {
        return getVersionName(AgentApplication.getContext(), CONTENT_CATCHER_PACKAGE) > 0;
    }

    /** The installed version code of the package, 0 when it is not installed. */
    public static long getVersionName(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.debug(TAG, packageName + " not installed");
            return 0;
        }
    }
}
