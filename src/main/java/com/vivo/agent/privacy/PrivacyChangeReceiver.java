/*
 * Forwards a privacy-setting broadcast to PrivacyManager, passing on the name extra and the value
 * extra.
 */
package com.vivo.agent.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PrivacyChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String privacyName = intent.getStringExtra("extra_privacy_name");
        // A missing value extra counts as PrivacyManager.ENABLED_VALUE; a missing name is passed
        // on as null.
        int privacyValue = intent.getIntExtra("extra_privacy_value", PrivacyManager.ENABLED_VALUE);
        PrivacyManager.notifyPrivacyChanged(privacyName, privacyValue);
    }
}
