package com.vivo.aisdk.speech.local;

/**
 * AUTO-GENERATED FILE. DO NOT MODIFY.
 *
 * The application's R class, which links the non-code resources defined
 * in res into your application code.
 */
@SuppressWarnings("ALL")
public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static final int app_name = 2131689666;
    }
}
