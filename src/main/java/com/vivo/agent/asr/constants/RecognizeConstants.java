package com.vivo.agent.asr.constants;

/**
 * Error codes of the speech SDK as the app reads them.
 */
public class RecognizeConstants {

    /** Network errors of the online engine (15101-15111). */
    public static boolean isNetError(int code) {
        return code >= 15101 && code <= 15111;
    }

    /**
     * Whether an SDK error is worth a fault report: network, server and engine failures, but not a
     * missing result or a user cancel.
     */
    public static boolean sdkErrorNeedFfpm(int code) {
        return isNetError(code) || code == 11000 || code == 30001 || code == 30002
                || code == 30205;
    }
}
