package org.brivirel.card.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Engine checks, and the class loader of the engine app's code.
 */
public final class CardUtils {
    private static final String TAG = "CardUtils";
    private static final String META_CARD_ENABLED = "card_engine_enabled";

    private static ClassLoader classLoader;

    private CardUtils() {
    }

    /**
     * True when the platform app is installed as a system app, enabled, and declares the card
     * engine in its meta-data.
     */
    public static boolean isEngineAvailable(String hostAppId, int hostVersion, Context context) {
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(CardConfig.getPlatform(),
                    PackageManager.GET_META_DATA);
            boolean available = info.enabled && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && info.metaData != null && info.metaData.getBoolean(META_CARD_ENABLED, false);
            LogUtils.d(TAG, "engine available for " + hostAppId + "/" + hostVersion + ": " + available);
            return available;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d(TAG, "engine not installed");
            return false;
        }
    }

    /**
     * The engine app's class loader, made once and kept until clearClassLoader; null when the
     * engine is not installed or is not a system app.
     */
    public static synchronized ClassLoader getClassLoader(Context context) {
        if (classLoader == null) {
            try {
                Context engineContext = context.createPackageContext(CardConfig.getPlatform(),
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                if ((engineContext.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    classLoader = engineContext.getClassLoader();
                }
            } catch (PackageManager.NameNotFoundException | SecurityException e) {
                LogUtils.w(TAG, "no engine class loader", e);
            }
        }
        return classLoader;
    }

    public static synchronized void clearClassLoader() {
        classLoader = null;
    }
}
