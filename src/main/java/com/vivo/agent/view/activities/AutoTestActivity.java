package com.vivo.agent.view.activities;

import android.os.Bundle;

import com.vivo.agent.R;
import com.vivo.agent.common.PreferenceActivityCompat;

/**
 * The automatic test page, opened from the settings home in test builds.
 */
public class AutoTestActivity extends PreferenceActivityCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.auto_test_title));
    }
}
