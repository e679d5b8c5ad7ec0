package com.vivo.upgradelibrary.common.upgrademode.install;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeInitState;
import com.vivo.upgradelibrary.common.utils.ApkSafetyChecker;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands a downloaded apk to the package installer, after checking it is a newer version of this
 * app. The result comes back as the broadcast "com.vivo.upgradelibrary.action.INSTALL_RESULT"
 * with the install type as extra "install_type" (1 from the dialog, 4 silent at a good moment).
 */
public final class SilentInstaller {
    private static final String TAG = "SilentInstaller";
    public static final String ACTION_INSTALL_RESULT = "com.vivo.upgradelibrary.action.INSTALL_RESULT";
    private final Context context;
    private final AppUpdateInfo updateInfo;

    public SilentInstaller(Context context, AppUpdateInfo updateInfo) {
        this.context = context;
        this.updateInfo = updateInfo;
    }

    /**
     * False when the apk is refused or the installer failed.
     */
    public boolean install(String path, int installType) {
        if (!ApkSafetyChecker.isApkSafe(context, path)) {
            UpgradeLogger.warn(TAG, "apk not safe, not installed: " + path);
            return false;
        }
        UpgradeLogger.info(TAG, "install " + path + " type " + installType + " version " + (updateInfo == null ? "" : updateInfo.vercode));
        UpgradeInitState.getInstance().setInstallState(context.getPackageName(), UpgradeInitState.STATE_INSTALLING);
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            int sessionId = installer.createSession(params);
            PackageInstaller.Session session = installer.openSession(sessionId);
            try {
            InputStream in = new FileInputStream(path);
            try {
            OutputStream out = session.openWrite("upgrade.apk", 0, new File(path).length());
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                session.fsync(out);
            } finally {
                out.close();
            }
            } finally {
                in.close();
            }
            Intent intent = new Intent(ACTION_INSTALL_RESULT).setPackage(context.getPackageName())
                    .putExtra("install_type", installType);
            PendingIntent pending = PendingIntent.getBroadcast(context, sessionId, intent,
                    PendingIntent.FLAG_MUTABLE);
            session.commit(pending.getIntentSender());
            session.close();
            return true;
            } catch (Exception e) {
                session.abandon();
                throw e;
            }
        } catch (Exception e) {
            UpgradeLogger.error(TAG, "install failed", e);
            UpgradeInitState.getInstance().setInstallState(context.getPackageName(), UpgradeInitState.STATE_IDLE);
            return false;
        }
    }
}
