package com.vivo.agent.view.activities;

import android.os.Bundle;

import com.vivo.agent.R;
import com.vivo.agent.common.PreferenceActivityCompat;

/**
 * The settings page of messages sent while in do-not-disturb mode, opened from the settings home
 * (action vivo.intent.action.JOVI_NOTDISTURB_SENDMSG_SETTINGS).
 */
public class NotDisturbSendMsgSettingsActivity extends PreferenceActivityCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.not_disturb_send_msg_settings_title));
    }
}
