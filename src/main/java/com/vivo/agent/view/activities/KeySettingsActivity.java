package com.vivo.agent.view.activities;

import android.os.Bundle;

import com.vivo.agent.R;
import com.vivo.agent.common.PreferenceActivityCompat;

/**
 * The key wake-up settings page, opened from the settings home.
 */
public class KeySettingsActivity extends PreferenceActivityCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.key_settings_title));
    }
}
