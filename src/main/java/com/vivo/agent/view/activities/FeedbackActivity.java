package com.vivo.agent.view.activities;

import android.os.Bundle;

import com.vivo.agent.R;
import com.vivo.agent.common.PreferenceActivityCompat;

/**
 * The feedback page, opened from the settings home.
 */
public class FeedbackActivity extends PreferenceActivityCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.feedback_title));
    }
}
