// Stand-in for the vendor security SDK's request signer (com.vivo.security.Wave, not served).
// It signs nothing here: the cookie value is empty.
package com.vivo.security;

import android.content.Context;

import java.util.Map;

public class Wave {
    public static String getValueForCookies(Context context, Map<String, String> params) {
        return "";
    }
}
