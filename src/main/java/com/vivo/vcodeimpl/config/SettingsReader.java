package com.vivo.vcodeimpl.config;

import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * Server hosts set on the device: a value in Settings.Global under the key replaces the built-in
 * host (it may carry its own scheme, e.g. "http://127.0.0.1:8080").
 */
final class SettingsReader {
    private SettingsReader() {
    }

    private static class Holder {
        private static final SettingsReader INSTANCE = new SettingsReader();
    }

    static SettingsReader getInstance() {
        return Holder.INSTANCE;
    }

    String read(String key, String defValue, String owner) {
        TrackerConfigImpl impl = TrackerConfigImpl.getInstance();
        if (impl == null || impl.getContext() == null) {
            return defValue;
        }
        String value = Settings.Global.getString(impl.getContext().getContentResolver(), key);
        return TextUtils.isEmpty(value) ? defValue : value;
    }
}
