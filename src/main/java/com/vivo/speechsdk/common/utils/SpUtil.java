package com.vivo.speechsdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.speechsdk.common.module.ModuleManager;

/**
 * The SDK's preferences file "speech_sdk_sp", opened from the context of the SDK's SpeechContext.
 * Without a context nothing is stored and reads give the defaults.
 */
public class SpUtil {

    private static final String SP_NAME = "speech_sdk_sp";
    private static volatile SpUtil sInstance;

    public static SpUtil getInstance() {
        if (sInstance == null) {
            synchronized (SpUtil.class) {
                if (sInstance == null) {
                    sInstance = new SpUtil();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences sp() {
        Context context = ModuleManager.getInstance().getSpeechContext() == null ? null
                : ModuleManager.getInstance().getSpeechContext().getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return get(key, null);
    }

    public String get(String key, String defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public void save(String key, String value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public void save(String key, boolean value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }
}
