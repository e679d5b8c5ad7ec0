package com.vivo.agent.view.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;

/**
 * Shows once how to wake the assistant with the AI key, or with the power key when extra "from"
 * is "ai_key_use_guide_from_power_key". "Got it" closes the page.
 */
public class AIKeyUseGuideActivity extends Activity {
    public static final String FROM_POWER_KEY = "ai_key_use_guide_from_power_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_key_use_guide);
        String from = getIntent() == null ? null : getIntent().getStringExtra("from");
        TextView guide = findViewById(R.id.ai_key_guide_text);
        guide.setText(FROM_POWER_KEY.equals(from) ? R.string.ai_key_guide_power_key : R.string.ai_key_guide_ai_key);
        findViewById(R.id.ai_key_guide_known).setOnClickListener(v -> finish());
        // Shown once: the power key wakes the assistant from now on (PowerWakeUpBusiness).
        AgentPreferences.commitDefaultValue("ai_key_use_guide_show", false);
    }
}
