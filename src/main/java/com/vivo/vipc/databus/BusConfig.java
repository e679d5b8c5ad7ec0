package com.vivo.vipc.databus;

import android.content.Context;

import com.vivo.vipc.internal.support.VipcLog;

/**
 * Setup of the vipc data bus: the app context all bus requests use. init must run before the
 * first request (the app calls it when it starts).
 */
public final class BusConfig {
    private static final String TAG = "BusConfig";
    private static volatile Context sContext;

    private BusConfig() {
    }

    public static void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        VipcLog.debug(TAG, "init " + sContext.getPackageName());
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
