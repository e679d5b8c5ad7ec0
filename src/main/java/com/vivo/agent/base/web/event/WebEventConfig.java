package com.vivo.agent.base.web.event;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Map;

/**
 * Configuration of the web module's event reporting: the module's version and channel (reported
 * with its events) and the one listener web events are handed to.
 */
public class WebEventConfig {
    public static int versionCode = 1;
    public static String versionName = "1.0";
    public static String channel = "default";
    private static volatile WebEventListener sListener;

    /**
     * Takes the version of the app the web module ships in.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = (int) info.getLongVersionCode();
            if (info.versionName != null) {
                versionName = info.versionName;
            }
        } catch (Exception e) {
            // not installed as a package (tests): the defaults stay
        }
    }

    public static void setEventListener(WebEventListener listener) {
        sListener = listener;
    }

    public static void setListener(WebEventListener listener) {
        sListener = listener;
    }

    public static WebEventListener getListener() {
        return sListener;
    }

    /**
     * Hands one web event to the listener; without a listener it is dropped.
     */
    public static void onEvent(Map<String, String> data) {
        WebEventListener listener = sListener;
        if (listener != null && data != null) {
            listener.onEvent(data);
        }
    }
}
