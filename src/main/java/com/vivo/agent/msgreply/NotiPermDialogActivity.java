package com.vivo.agent.msgreply;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;

/**
 * Transparent activity with one dialog about message broadcast.
 * With extra "warning_type" (e.g. "warning_type_first") it shows that one-time tip and, once the
 * user confirms, stores the type as read. Without it, it asks for notification access and opens
 * the system's notification-listener settings.
 */
public class NotiPermDialogActivity extends Activity {
    public static final String EXTRA_WARNING_TYPE = "warning_type";

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String warningType = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_WARNING_TYPE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(warningType)) {
            builder.setTitle(R.string.noti_perm_warning_title)
                    .setMessage(R.string.noti_perm_warning_message)
                    .setPositiveButton(R.string.noti_perm_known, (d, which) -> {
                        AgentPreferences.putDefaultValue(warningType, true);
                        finish();
                    });
        } else {
            builder.setTitle(R.string.noti_perm_title)
                    .setMessage(R.string.noti_perm_message)
                    .setPositiveButton(R.string.noti_perm_go_settings, (d, which) -> {
                        MessageReplyHelper.openNotificationListenerSettings(NotiPermDialogActivity.this);
                        finish();
                    })
                    .setNegativeButton(R.string.noti_perm_cancel, (d, which) -> finish());
        }
        builder.setOnCancelListener(d -> finish());
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
