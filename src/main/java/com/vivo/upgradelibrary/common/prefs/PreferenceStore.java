/*
 * Wraps one private SharedPreferences file for the upgrade code. PreferenceImpl opens the file in
 * its constructor, and each put method writes a single value through its own editor and
 * commitEditor. The getters return the caller's default for missing keys, or -1 for longs and null
 * for string sets, and throw a RuntimeException when the file was never opened.
 */
package com.vivo.upgradelibrary.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;

import java.util.Set;

/**
 * Holder idiom: the store is created on the first getInstance call, so ModuleManager's context
 * must be set by then.
 */
public final class PreferenceStore {
    private static final String TAG = "SharedPreferenceManager";

    private static final class InstanceHolder {
        private static PreferenceImpl instance = new PreferenceImpl();
    }

    public static PreferenceImpl getInstance() {
        return InstanceHolder.instance;
    }

    public static final class PreferenceImpl {
        private SharedPreferences preferences;
        /**
         * Chooses apply over commit in commitEditor; the constructor sets it together with
         * preferences.
         */
        private boolean useApply = false;

        private PreferenceImpl() {
            Context context = ModuleManager.getInstance().getContext();
            // The literal file name is not empty, so this branch always opens the file in private
            // mode and sets useApply.
            if (!TextUtils.isEmpty("vivo_upgrade_prefs")) {
                UpgradeLogger.debug(TAG, "init sp");
                useApply = true;
                preferences = context.getSharedPreferences("vivo_upgrade_prefs", Context.MODE_PRIVATE);
            }
            UpgradeLogger.debug(TAG, "construct SharePreferenceImpl");
        }

        /**
         * The writers use preferences directly, relying on the constructor having opened it; only
         * the getters check for null.
         */
        public final SharedPreferences.Editor edit() {
            return preferences.edit();
        }

        public final boolean contains(String key) {
            return preferences.contains(key);
        }

        /**
         * Each put opens its own editor, so consecutive puts are separate writes; edit plus
         * commitEditor batches several values into one.
         */
        public final void putString(String key, String value) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            commitEditor(editor);
        }

        public final void putInt(String key, int value) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            commitEditor(editor);
        }

        public final void putLong(String key, long value) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            commitEditor(editor);
        }

        public final void putBoolean(String key, boolean value) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            commitEditor(editor);
        }

        public final String getString(String key, String defValue) {
            if (preferences != null) {
                return preferences.getString(key, defValue);
            } else {
                throw new RuntimeException("SharedPreferences is not init", new Throwable());
            }
        }

        /**
         * A missing key returns null, not an empty set.
         */
        public final Set<String> getStringSet(String key) {
            if (preferences != null) {
                return preferences.getStringSet(key, null);
            } else {
                throw new RuntimeException("SharedPreferences is not init", new Throwable());
            }
        }

        public final boolean getBoolean(String key, boolean defValue) {
            if (preferences != null) {
                return preferences.getBoolean(key, defValue);
            } else {
                throw new RuntimeException("SharedPreferences is not init", new Throwable());
            }
        }

        public final int getInt(String key, int defValue) {
            if (preferences != null) {
                return preferences.getInt(key, defValue);
            } else {
                throw new RuntimeException("SharedPreferences is not init", new Throwable());
            }
        }

        /**
         * Missing keys read as -1, so a stored -1 can't be told apart from an absent key.
         */
        public final long getLong(String key) {
            if (preferences != null) {
                return preferences.getLong(key, -1L);
            } else {
                throw new RuntimeException("SharedPreferences is not init", new Throwable());
            }
        }

        /**
         * apply returns at once and writes in the background, while commit blocks and its boolean
         * result is dropped; a null editor is ignored.
         */
        public final void commitEditor(SharedPreferences.Editor editor) {
            if (editor != null) {
                if (useApply) {
                    editor.apply();
                } else {
                    editor.commit();
                }
            }
        }
    }
}
