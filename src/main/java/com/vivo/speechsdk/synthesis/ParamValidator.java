package com.vivo.speechsdk.synthesis;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Checks TTS parameters; 0 means valid.
 */
public class ParamValidator {

    public static final int ERROR_PARAM = 40101;
    public static final int ERROR_TEXT = 40102;

    /** Engine init: parameters and a context are needed. */
    public static int validate(Bundle params, Context context) {
        if (params == null || context == null) {
            return ERROR_PARAM;
        }
        return 0;
    }

    /** Speak: a non-empty key_text is needed. */
    public static int validate(Bundle params, int engineMode, Context context) {
        int ret = validate(params, context);
        if (ret != 0) {
            return ret;
        }
        if (TextUtils.isEmpty(params.getString("key_text"))) {
            return ERROR_TEXT;
        }
        return 0;
    }
}
