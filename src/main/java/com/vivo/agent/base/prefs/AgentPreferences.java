package com.vivo.agent.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.agent.base.app.BaseApplication;

import java.util.Map;
import java.util.Set;

/**
 * The app's SharedPreferences. "Default" values live in the app's default preference file
 * (com.vivo.agent_preferences); named files are opened by name. Reads return the stored value, or
 * the given default when the key is absent; writes take the type of the value (Boolean, Integer,
 * Long, Float, String, Set of String; anything else is stored as its string). put* writes apply
 * asynchronously, commit* write synchronously.
 */
public class AgentPreferences {
    public static final String DEFAULT_PREFS = "com.vivo.agent_preferences";
    public static final String PRIVATE_DATA_PREFS = "private_data";
    private static final String KEY_HOT_SKILL_UPDATE_TIME = "hot_skill_update_time";
    private static final String KEY_SAVED_RADIO_ID = "saved_radio_id";

    public static SharedPreferences getPrefs(String name) {
        Context context = BaseApplication.Companion.getContext();
        return context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static Object read(String name, String key, Object def) {
        SharedPreferences prefs = getPrefs(name);
        if (prefs == null || key == null) {
            return def;
        }
        Map<String, ?> all = prefs.getAll();
        if (!all.containsKey(key)) {
            return def;
        }
        Object value = all.get(key);
        // a value stored as Integer read with a Long default (and the like) comes back in the
        // default's type
        if (value instanceof Number && def instanceof Number && value.getClass() != def.getClass()) {
            Number n = (Number) value;
            if (def instanceof Long) {
                return n.longValue();
            } else if (def instanceof Integer) {
                return n.intValue();
            } else if (def instanceof Float) {
                return n.floatValue();
            }
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static void write(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
    }

    private static void store(String name, String key, Object value, boolean commit) {
        SharedPreferences prefs = getPrefs(name);
        if (prefs == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        write(editor, key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static Object getDefaultValue(String key, Object def) {
        return read(DEFAULT_PREFS, key, def);
    }

    public static void putDefaultValue(String key, Object value) {
        store(DEFAULT_PREFS, key, value, false);
    }

    public static void commitDefaultValue(String key, Object value) {
        store(DEFAULT_PREFS, key, value, true);
    }

    public static void removeDefaultValue(String key) {
        store(DEFAULT_PREFS, key, null, false);
    }

    public static void putAllDefaultValues(Map<String, ?> values) {
        SharedPreferences prefs = getPrefs(DEFAULT_PREFS);
        if (prefs == null || values == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            write(editor, entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static Object get(String key, Object def) {
        return getDefaultValue(key, def);
    }

    public static void put(String key, Object value) {
        putDefaultValue(key, value);
    }

    public static Object getValue(String key, Object def) {
        return getDefaultValue(key, def);
    }

    public static Object getValue(String name, String key, Object def) {
        return read(name, key, def);
    }

    public static void putValue(String name, String key, Object value) {
        store(name, key, value, false);
    }

    public static void commitValue(String name, String key, Object value) {
        store(name, key, value, true);
    }

    public static Object getPrivateDataValue(String key, Object def) {
        return read(PRIVATE_DATA_PREFS, key, def);
    }

    public static void removeHotSkillUpdateTime() {
        removeDefaultValue(KEY_HOT_SKILL_UPDATE_TIME);
    }

    public static String getSavedRadioId() {
        return (String) getDefaultValue(KEY_SAVED_RADIO_ID, "");
    }

    public static void setSavedRadioId(String radioId) {
        putDefaultValue(KEY_SAVED_RADIO_ID, radioId);
    }

    /**
     * Loads the default file into memory early (after the user unlocks), so the first read on the
     * main thread does not wait for the disk.
     */
    public static void warmUpDefaultPrefs() {
        SharedPreferences prefs = getPrefs(DEFAULT_PREFS);
        if (prefs != null) {
            prefs.getAll();
        }
    }

    public static void registerPrefsListener(String name, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = getPrefs(name);
        if (prefs != null && listener != null) {
            prefs.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    public static void unregisterPrefsListener(String name, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = getPrefs(name);
        if (prefs != null && listener != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    public static void registerListener(String name, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        registerPrefsListener(name, listener);
    }

    public static void unregisterListener(String name, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        unregisterPrefsListener(name, listener);
    }
}
