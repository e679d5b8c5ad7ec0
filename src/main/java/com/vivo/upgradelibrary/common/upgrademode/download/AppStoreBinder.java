package com.vivo.upgradelibrary.common.upgrademode.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;

/**
 * Keeps the app store's download service bound while a download runs, so the store does not
 * start the same download.
 */
public final class AppStoreBinder {
    private static final String ACTION = "com.bbk.appstore.action.DOWNLOAD_SERVICE";
    private static final String PACKAGE = "com.bbk.appstore";
    private final Context context;
    private boolean bindEnabled = true;
    private boolean bound;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UpgradeLogger.info("AppStoreBinder", "connected " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            UpgradeLogger.info("AppStoreBinder", "disconnected " + name);
        }
    };

    public AppStoreBinder(Context context) {
        this.context = context;
    }

    public void setBindEnabled(boolean enabled) {
        bindEnabled = enabled;
    }

    public void bind() {
        if (bound || context == null) {
            return;
        }
        try {
            Intent intent = new Intent(ACTION).setPackage(PACKAGE);
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            UpgradeLogger.warn("AppStoreBinder", "bind failed " + e);
        }
    }

    public void unbind() {
        if (!bound || context == null) {
            return;
        }
        bound = false;
        try {
            context.unbindService(connection);
        } catch (Exception e) {
            UpgradeLogger.warn("AppStoreBinder", "unbind failed " + e);
        }
    }

    public boolean isBindEnabled() {
        return bindEnabled;
    }
}
