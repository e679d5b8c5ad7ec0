/*
 * Looks up one of three device identifiers by type through IdentifierManager with the application
 * context; the three getters just pass a fixed type string to getIdentifier.
 */
package com.vivo.agent.base.device;

import android.text.TextUtils;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.identifier.IdentifierManager;

public class IdProvider {
    private static String cachedIdentifier = null;

    public static String getOaid() {
        return getIdentifier("oaid");
    }

    public static String getVaid() {
        return getIdentifier("vaid");
    }

    public static String getAaid() {
        return getIdentifier("aaid");
    }

    public static String getIdentifier(String type) {
        try {
            // When support is not reported, no lookup runs and control falls through to the empty
            // result.
            if (IdentifierManager.isSupported(BaseApplication.Companion.getAppContext())) {
                String identifier = null;
                if ("vaid".equals(type)) {
                    identifier = IdentifierManager.getVAID(BaseApplication.Companion.getAppContext());
                } else if ("oaid".equals(type)) {
                    identifier = IdentifierManager.getOAID(BaseApplication.Companion.getAppContext());
                } else if ("aaid".equals(type)) {
                    identifier = IdentifierManager.getAAID(BaseApplication.Companion.getAppContext());
                }
                // An unrecognized type leaves identifier null, which isEmpty treats like an empty
                // value, so getIdentifier("imei") returns "".
                if (!TextUtils.isEmpty(identifier)) {
                    return identifier;
                }
            }
        } catch (Exception e) {
            LogUtils.debug("IdentifierUtil", "getVivoIdentifier: " + e.getMessage());
        }
        LogUtils.debug("IdentifierUtil", "getVivoIdentifier: empty:" + type);
        // Every failure path ends here, so callers get "" rather than null.
        return "";
    }
}
