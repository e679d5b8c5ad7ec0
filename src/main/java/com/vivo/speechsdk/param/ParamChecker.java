package com.vivo.speechsdk.param;

import android.os.Bundle;

/**
 * Checks the parameters of an ASR engine init and of a recognition start; 0 means valid.
 */
public class ParamChecker {

    public static final int ERROR_PARAM = 30101;

    public static int checkEngineInit(Bundle params) {
        if (params == null) {
            return ERROR_PARAM;
        }
        return 0;
    }

    /** Sample rate 8000 or 16000 and a request mode 0-2 are accepted. */
    public static int checkStart(Bundle params) {
        if (params == null) {
            return ERROR_PARAM;
        }
        int sampleRate = params.getInt("key_sample_rate", 16000);
        if (sampleRate != 16000 && sampleRate != 8000) {
            return ERROR_PARAM;
        }
        int mode = params.getInt("key_request_mode", 1);
        if (mode < 0 || mode > 2) {
            return ERROR_PARAM;
        }
        return 0;
    }
}
