package com.vivo.upgradelibrary.common.report;

import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;

import java.util.Map;

/**
 * Usage events of the upgrade flow. They are written to the log while reporting is enabled.
 */
public class UpgradeReporter {
    private static final String TAG = "UpgradeReporter";
    private volatile String supportPatch = "0";

    public void setSupportPatch(String supportPatch) {
        this.supportPatch = supportPatch;
    }

    public void report(String eventId, Map<String, String> params) {
        if (UpgradeModleBuilder.issIsReportBuried()) {
            UpgradeLogger.debug(TAG, "event " + eventId + " " + params + " supPatch=" + supportPatch);
        }
    }

    public void reportRequestError(String code, String message, String request, String supportPatch) {
        UpgradeLogger.warn(TAG, "request error code=" + code + " msg=" + message + " request=" + request
                + " supPatch=" + supportPatch);
    }

    /**
     * A download's end: success or not, with its error texts and whether it needed retries.
     */
    public void report(String key, boolean success, String code, String message, String firstTry) {
        if (UpgradeModleBuilder.issIsReportBuried()) {
            UpgradeLogger.debug(TAG, "download " + key + " success=" + success + " code=" + code
                    + " msg=" + message + " firstTry=" + firstTry);
        }
    }
}
