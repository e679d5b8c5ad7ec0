// Stand-in for the vendor analytics SDK tracker (not served); it keeps nothing and sends nothing.
package com.vivo.analytics;

import android.content.Context;

import com.vivo.analytics.config.Config;
import com.vivo.analytics.single.SingleEvent;

public final class VivoSDKTracker {
    private VivoSDKTracker() {
    }

    public static void init(Context context, String appId, String version) {
    }

    public static void setConfig(String appId, Config config) {
    }

    public static void onDelayEvent(String appId, SingleEvent event) {
    }

    public static void manualReport(String appId) {
    }
}
