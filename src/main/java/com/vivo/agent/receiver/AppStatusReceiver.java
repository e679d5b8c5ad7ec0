package com.vivo.agent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.model.initdata.ContactCacheWriter;
import com.vivo.agent.util.LogUtils2;

/**
 * Keeps the stored app list in step with installs: an added package is stored, a removed one
 * (not being replaced) is deleted, a replaced one is passed as an update.
 */
public class AppStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "AppStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String pkgName = data == null ? null : data.getSchemeSpecificPart();
        if (pkgName == null) {
            return;
        }
        String action = intent.getAction();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        final int actionType;
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (replacing) {
                return;
            }
            actionType = 0;
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            actionType = replacing ? 2 : 1;
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            actionType = 2;
        } else {
            return;
        }
        LogUtils2.d(TAG, action + " " + pkgName);
        final Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().postNormal(() -> ContactCacheWriter.updateAppListByPkg(appContext, pkgName, actionType));
    }
}
