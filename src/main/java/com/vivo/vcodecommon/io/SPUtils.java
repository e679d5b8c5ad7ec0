package com.vivo.vcodecommon.io;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences helpers of the vcode SDK.
 */
public final class SPUtils {
    private SPUtils() {
    }

    /** Writes one value of type String, Integer, Long, Boolean, Float or a String set. */
    @SuppressWarnings("unchecked")
    public static void apply(SharedPreferences sp, String key, Object value) {
        if (sp == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static String getString(SharedPreferences sp, String key, String defValue) {
        try {
            return sp == null ? defValue : sp.getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static long getLong(SharedPreferences sp, String key, long defValue) {
        try {
            return sp == null ? defValue : sp.getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static int getInt(SharedPreferences sp, String key, int defValue) {
        try {
            return sp == null ? defValue : sp.getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void removeKey(SharedPreferences sp, String key) {
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    public static void clearAll(SharedPreferences sp) {
        if (sp != null) {
            sp.edit().clear().apply();
        }
    }

    /**
     * Copies every value of the plain preferences file spName into sp once; the flag key marks
     * that the move is done.
     */
    public static void moveSPData(Context context, SharedPreferences sp, String spName, String flagKey) {
        if (context == null || sp == null || spName == null) {
            return;
        }
        if (sp.getBoolean(flagKey, false)) {
            return;
        }
        SharedPreferences old = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (old != sp) {
            for (Map.Entry<String, ?> entry : old.getAll().entrySet()) {
                apply(sp, entry.getKey(), entry.getValue());
            }
        }
        sp.edit().putBoolean(flagKey, true).apply();
    }
}
