package com.vivo.agent.view.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.vivo.agent.R;

/**
 * The user policy page that the privacy dialogs' links open.
 */
public class UserPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_policy);
        TextView title = findViewById(R.id.user_policy_title);
        TextView content = findViewById(R.id.user_policy_content);
        title.setText(R.string.user_policy_title);
        content.setText(R.string.user_policy_content);
    }
}
