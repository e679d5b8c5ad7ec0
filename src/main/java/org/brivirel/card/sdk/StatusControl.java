package org.brivirel.card.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.brivirel.card.api.EngineStatusListener;
import org.brivirel.card.sdk.utils.CardConfig;
import org.brivirel.card.sdk.utils.CardUtils;
import org.brivirel.card.sdk.utils.LogUtils;

/**
 * Whether cards can be shown (the engine is available), kept up to date while the engine app is
 * installed, removed or replaced.
 */
final class StatusControl {
    private static final String TAG = "StatusControl";

    static volatile boolean isSupportCard = false;

    private static EngineStatusListener engineStatusListener;
    private static BroadcastReceiver statusChangeReceiver;
    private static Context appContext;

    private StatusControl() {
    }

    static void setEngineStatusListener(EngineStatusListener listener) {
        engineStatusListener = listener;
    }

    static void setCloudControlFlag(String hostAppId, int hostVersion, Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        isSupportCard = CardUtils.isEngineAvailable(hostAppId, hostVersion, appContext);
        LogUtils.i(TAG, "isSupportCard = " + isSupportCard);
    }

    /**
     * The engine of this sdk version can give up its cards and be reloaded after an update.
     */
    static boolean isSupportUpdate() {
        return true;
    }

    static synchronized void registerStatusChangeReceiver() {
        if (statusChangeReceiver != null || appContext == null) {
            return;
        }
        statusChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                if (data == null || !CardConfig.getPlatform().equals(data.getSchemeSpecificPart())) {
                    return;
                }
                String action = intent.getAction();
                LogUtils.i(TAG, "engine package changed: " + action);
                if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    CardClient.getInstance().destroyForUpdate(engineStatusListener);
                    return;
                }
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    return;
                }
                boolean supported = CardUtils.isEngineAvailable(null, CardClient.getHostVersion(), appContext);
                if (supported != isSupportCard) {
                    isSupportCard = supported;
                    EngineStatusListener listener = engineStatusListener;
                    if (listener != null) {
                        if (supported) {
                            listener.onSdkEnabled();
                        } else {
                            listener.onSdkDisabled();
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        appContext.registerReceiver(statusChangeReceiver, filter);
    }
}
