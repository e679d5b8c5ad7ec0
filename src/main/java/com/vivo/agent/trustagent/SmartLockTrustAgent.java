package com.vivo.agent.trustagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.trust.TrustAgentService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The smart-lock trust agent: while a trusted Bluetooth device is near, SmartLockBusiness grants
 * trust (the keyguard stays unlocked) and revokes it when the device goes. The static calls reach
 * the running agent by a local broadcast.
 */
public class SmartLockTrustAgent extends TrustAgentService {
    private static final String ACTION_GRANT_TRUST = "com.vivo.agent.trustagent.action.GRANT_TRUST";
    private static final String ACTION_REVOKE_TRUST = "com.vivo.agent.trustagent.action.REVOKE_TRUST";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_DURATION = "duration";
    private static final String EXTRA_INITIATED_BY_USER = "initiated_by_user";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_GRANT_TRUST.equals(intent.getAction())) {
                try {
                    grantTrust(intent.getStringExtra(EXTRA_MESSAGE), intent.getLongExtra(EXTRA_DURATION, 0L),
                            intent.getBooleanExtra(EXTRA_INITIATED_BY_USER, false));
                } catch (IllegalStateException e) {
                    // Trust cannot be granted while the agent is not managing trust.
                }
            } else if (ACTION_REVOKE_TRUST.equals(intent.getAction())) {
                revokeTrust();
            }
        }
    };

    public static void grantTrust(Context context, String message, long durationMs, boolean initiatedByUser) {
        Intent intent = new Intent(ACTION_GRANT_TRUST);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_DURATION, durationMs);
        intent.putExtra(EXTRA_INITIATED_BY_USER, initiatedByUser);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void revokeTrust(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REVOKE_TRUST));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GRANT_TRUST);
        filter.addAction(ACTION_REVOKE_TRUST);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        setManagingTrust(true);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
