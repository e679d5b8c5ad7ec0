package com.vivo.agent.view.activities;

import android.os.Bundle;

import com.vivo.agent.R;
import com.vivo.agent.common.PreferenceActivityCompat;

/**
 * The account level page, opened from the account entry of the settings home.
 */
public class AccountLevelActivity extends PreferenceActivityCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.account_level_title));
    }
}
