package com.vivo.agent.view.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.vivo.agent.R;
import com.vivo.agent.privacy.PrivacyManager;

/**
 * Privacy settings: whether the assistant may read contacts ("privacy_contacts") and call records
 * ("privacy_call"). A switch stores its state and tells the privacy listeners.
 */
public class SettingsPrivacyActivity extends Activity {
    public static final String PRIVACY_CONTACTS = "privacy_contacts";
    public static final String PRIVACY_CALL = "privacy_call";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_privacy);
        bindSwitch(findViewById(R.id.privacy_contacts_switch), PRIVACY_CONTACTS);
        bindSwitch(findViewById(R.id.privacy_call_switch), PRIVACY_CALL);
    }

    private void bindSwitch(Switch view, final String privacyName) {
        view.setChecked(PrivacyManager.isPrivacyEnabled(privacyName));
        view.setOnCheckedChangeListener((CompoundButton button, boolean isChecked) -> {
            PrivacyManager.savePrivacyState(privacyName, isChecked);
            PrivacyManager.notifyPrivacyChanged(privacyName,
                    isChecked ? PrivacyManager.ENABLED_VALUE : PrivacyManager.DISABLED_VALUE);
        });
    }
}
