package com.vivo.carlink.kit.impl.deeplink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.carlink.kit.impl.util.LogUtil;

/**
 * Whether a deeplink opens an installed activity.
 */
public final class CarDeeplinkChecker {
    private static final String TAG = "CarDeeplinkChecker";
    private static final CarDeeplinkChecker INSTANCE = new CarDeeplinkChecker();
    private volatile Context context;

    private CarDeeplinkChecker() {
    }

    public static CarDeeplinkChecker getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * False before init, for an empty or unparsable link, or when no activity takes it.
     */
    public boolean isDeepLinkSupport(String deepLink) {
        Context ctx = context;
        if (ctx == null || TextUtils.isEmpty(deepLink)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            return !ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        } catch (Exception e) {
            LogUtil.e(TAG, "check " + deepLink, e);
            return false;
        }
    }
}
