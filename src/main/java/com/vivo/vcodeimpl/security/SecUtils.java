package com.vivo.vcodeimpl.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.security.SecureRandom;

/**
 * The app's AES key for request bodies and stored ids, made once and kept in the preferences file
 * "vcode_sec"; getEncodeKey gives it Base64-encoded for the request's "key" parameter.
 */
public final class SecUtils {
    private static byte[] sKey;

    private SecUtils() {
    }

    static synchronized byte[] getKey() {
        if (sKey == null) {
            SharedPreferences sp = TrackerConfigImpl.getInstance().getContext()
                    .getSharedPreferences("vcode_sec", Context.MODE_PRIVATE);
            String saved = sp.getString("key", null);
            if (saved != null) {
                sKey = Base64.decode(saved, Base64.NO_WRAP);
            } else {
                sKey = new byte[16];
                new SecureRandom().nextBytes(sKey);
                sp.edit().putString("key", Base64.encodeToString(sKey, Base64.NO_WRAP)).apply();
            }
        }
        return sKey;
    }

    public static String getEncodeKey() {
        return Base64.encodeToString(getKey(), Base64.NO_WRAP);
    }
}
