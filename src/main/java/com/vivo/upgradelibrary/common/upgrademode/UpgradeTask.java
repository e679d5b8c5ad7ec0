package com.vivo.upgradelibrary.common.upgrademode;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.vivo.upgradelibrary.common.bean.DialogInfo;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.common.modulebridge.FileBridge;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.modulebridge.bridge.DialogBridge;
import com.vivo.upgradelibrary.common.modulebridge.bridge.INotification;
import com.vivo.upgradelibrary.common.modulebridge.bridge.UpgradeTaskListener;
import com.vivo.upgradelibrary.common.upgrademode.download.BaseDownloadTask;
import com.vivo.upgradelibrary.common.upgrademode.install.SilentInstaller;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadManager;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadState;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadTask;
import com.vivo.upgradelibrary.common.utils.FormatUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.File;

/**
 * One offered upgrade, from the dialog to the install.
 *
 * Levels 2, 7, 8 and 9 download silently and then offer the install; every other level shows the
 * upgrade dialog first, and its positive button starts the download, shown in the dialog and in
 * the notification (DownloadService). Levels 3 and 4 are forced: their negative button exits the
 * app through the exit callback.
 */
public final class UpgradeTask implements UpgradeInfo {
    private static final String TAG = "UpgradeTask";
    public static final int BUTTON_POSITIVE = 11;
    public static final int BUTTON_NEGATIVE = 13;
    /** Value of key 11 that shows "download in background (size)". */
    private static final int VALUE_BACKGROUND_DOWNLOAD = 23;

    private final Context context;
    private final int level;
    private final AppUpdateInfo updateInfo;
    private final int ignoreDays;
    private final OnExitApplicationCallback exitCallback;
    private final OnUpgradeButtonOnClickListener buttonListener;
    private final UpgradeTaskListener taskListener;
    private volatile boolean stopped;

    private UpgradeTask(UpgradeTaskBuilder builder) {
        this.context = builder.context;
        this.level = builder.level;
        this.updateInfo = builder.updateInfo;
        this.ignoreDays = builder.ignoreDays;
        this.exitCallback = builder.exitCallback;
        this.buttonListener = builder.buttonListener;
        this.taskListener = builder.taskListener;
    }

    @Override
    public int getUpgradeLevel() {
        return level;
    }

    @Override
    public AppUpdateInfo getAppupdateInfo() {
        return updateInfo;
    }

    public int getIgnoreDays() {
        return ignoreDays;
    }

    private boolean isSilent() {
        return level == 2 || level == 7 || level == 8 || level == 9;
    }

    private boolean isForced() {
        return level == 3 || level == 4;
    }

    private String getTaskId() {
        return TextUtils.isEmpty(updateInfo.getPkgName()) ? context.getPackageName() : updateInfo.getPkgName();
    }

    private File getApkFile() {
        String name = TextUtils.isEmpty(updateInfo.filename) ? getTaskId() : updateInfo.filename;
        return new File(FileBridge.getInstance().getDownloadDir() + name + ".apk");
    }

    public void startUpgrade() {
        UpgradeLogger.info(TAG, "startUpgrade level " + level + " " + updateInfo);
        ModuleManager.getInstance().setUpgradeInfo(this);
        File apk = getApkFile();
        if (isDownloaded(apk)) {
            showInstallDialog(apk.getAbsolutePath());
        } else if (isSilent()) {
            startDownload(false);
        } else {
            showUpgradeDialog();
        }
    }

    /**
     * A complete file is there when it exists and matches the offered sha256 (if one was sent).
     */
    private boolean isDownloaded(File apk) {
        if (!apk.isFile()) {
            return false;
        }
        String expected = updateInfo.getSha256();
        return TextUtils.isEmpty(expected)
                || expected.equalsIgnoreCase(ModuleManager.getInstance().getHashHelper().getFileSha256(apk.getAbsolutePath()));
    }

    private void showUpgradeDialog() {
        DialogInfo info = new DialogInfo()
                .put(1, FormatUtils.MSG_TITLE)
                .put(2, 0)
                .put(21, 0)
                .put(4, FormatUtils.MSG_DESC_TITLE)
                .put(5, 5)
                .put(BUTTON_POSITIVE, FormatUtils.MSG_UPGRADE_NOW)
                .put(BUTTON_NEGATIVE, FormatUtils.MSG_LATER)
                .setBackKeyUsed(!isForced());
        info.setListener(BUTTON_POSITIVE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (consumedByHost(BUTTON_POSITIVE)) {
                    return;
                }
                startDownload(true);
            }
        });
        info.setListener(BUTTON_NEGATIVE, new NegativeListener());
        showDialog(info, true);
    }

    private void showDialog(DialogInfo info, boolean start) {
        BridgeRegistry.getInstance().setDialogInfo(info);
        DialogBridge dialog = BridgeRegistry.getInstance().getDialog();
        if (dialog == null) {
            UpgradeLogger.warn(TAG, "no dialog module");
            return;
        }
        if (start) {
            dialog.start();
        } else {
            dialog.update();
        }
    }

    private boolean consumedByHost(int button) {
        return buttonListener != null && buttonListener.onUpgradeButtonClick(button);
    }

    /**
     * Downloads the offered file; with showProgress the dialog follows the download.
     */
    private void startDownload(final boolean showProgress) {
        if (TextUtils.isEmpty(updateInfo.url)) {
            UpgradeLogger.warn(TAG, "no download url");
            return;
        }
        final String taskId = getTaskId();
        final File apk = getApkFile();
        final INotification notification = BridgeRegistry.getInstance().getNotification();
        final DownloadTask task = new DownloadTask();
        task.setTaskId(taskId);
        task.setUrl(updateInfo.url);
        task.setDownloadFile(apk);
        task.setTotalSize(updateInfo.size);
        task.setProgressListener(new BaseDownloadTask.ProgressListener() {
            @Override
            public void onProgressUpdate(float progress, boolean retryWaiting) {
                int percent = (int) (progress * 100);
                if (notification != null && showProgress) {
                    notification.notifyProgress(percent, updateInfo.size);
                }
                DialogBridge dialog = BridgeRegistry.getInstance().getDialog();
                if (dialog != null && showProgress) {
                    dialog.setProgress(percent);
                }
            }
        });
        task.setDownloadListener(new BaseDownloadTask.DownloadCallback() {
            @Override
            public void prepareDownload(float beginProgress) {
                if (taskListener != null) {
                    taskListener.onDownloadStart(updateInfo);
                }
                if (notification != null && showProgress) {
                    notification.notifyProgress((int) (beginProgress * 100), updateInfo.size);
                }
            }

            @Override
            public void onDownloadSuccess(String path) {
                if (notification != null) {
                    notification.release();
                }
                if (taskListener != null) {
                    taskListener.onDownloadEnd(updateInfo, true, path);
                }
                if (!stopped) {
                    showInstallDialog(path);
                }
            }

            @Override
            public void onDownloadFailed(DownloadState state) {
                if (notification != null && showProgress) {
                    notification.notifyFailed(state == null ? 0 : state.getCode());
                }
                if (taskListener != null) {
                    taskListener.onDownloadEnd(updateInfo, false, null);
                }
                if (showProgress && !stopped) {
                    showErrorDialog();
                }
            }

            @Override
            public void onDownloadCancel() {
                if (notification != null) {
                    notification.release();
                }
            }
        });
        if (showProgress) {
            DialogInfo info = new DialogInfo()
                    .put(1, FormatUtils.MSG_TITLE)
                    .put(2, 0)
                    .put(21, 0)
                    .put(6, 0)
                    .put(BUTTON_POSITIVE, VALUE_BACKGROUND_DOWNLOAD)
                    .setBackKeyUsed(!isForced());
            info.setListener(BUTTON_POSITIVE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogBridge dialog = BridgeRegistry.getInstance().getDialog();
                    if (dialog != null) {
                        dialog.destroy();
                    }
                }
            });
            showDialog(info, false);
        }
        DownloadManager.getInstance().addTask(taskId, task);
    }

    private void showInstallDialog(final String path) {
        DialogInfo info = new DialogInfo()
                .put(1, FormatUtils.MSG_TITLE)
                .put(2, 0)
                .put(9, 0)
                .put(BUTTON_POSITIVE, FormatUtils.MSG_INSTALL_NOW)
                .put(BUTTON_NEGATIVE, FormatUtils.MSG_LATER)
                .setBackKeyUsed(!isForced());
        info.setListener(BUTTON_POSITIVE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!consumedByHost(BUTTON_POSITIVE)) {
                    install(path);
                }
            }
        });
        info.setListener(BUTTON_NEGATIVE, new NegativeListener());
        DialogBridge dialog = BridgeRegistry.getInstance().getDialog();
        showDialog(info, dialog == null || !dialog.isDialogActive());
    }

    private void showErrorDialog() {
        DialogInfo info = new DialogInfo()
                .put(1, FormatUtils.MSG_TITLE)
                .put(10, FormatUtils.MSG_DOWNLOAD_FAILED)
                .put(BUTTON_POSITIVE, FormatUtils.MSG_UPGRADE_NOW)
                .put(BUTTON_NEGATIVE, FormatUtils.MSG_LATER)
                .setBackKeyUsed(!isForced());
        info.setListener(BUTTON_POSITIVE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(true);
            }
        });
        info.setListener(BUTTON_NEGATIVE, new NegativeListener());
        DialogBridge dialog = BridgeRegistry.getInstance().getDialog();
        showDialog(info, dialog == null || !dialog.isDialogActive());
    }

    private void install(String path) {
        if (!new SilentInstaller(context, updateInfo).install(path, 1)) {
            showErrorDialog();
        }
    }

    @Override
    public void stopUpgrade() {
        stopped = true;
        DownloadManager.getInstance().pauseTask(getTaskId());
        INotification notification = BridgeRegistry.getInstance().getNotification();
        if (notification != null) {
            notification.release();
        }
        DialogBridge dialog = BridgeRegistry.getInstance().getDialog();
        if (dialog != null) {
            dialog.destroy();
        }
        if (ModuleManager.getInstance().getUpgradeInfo() == this) {
            ModuleManager.getInstance().setUpgradeInfo(null);
        }
    }

    /**
     * "Later": closes the dialog; for a forced upgrade the host app is told to exit.
     */
    private final class NegativeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (consumedByHost(BUTTON_NEGATIVE)) {
                return;
            }
            DialogBridge dialog = BridgeRegistry.getInstance().getDialog();
            if (dialog != null) {
                dialog.destroy();
            }
            if (isForced() && exitCallback != null) {
                exitCallback.onExitApplication();
            }
            if (ModuleManager.getInstance().getUpgradeInfo() == UpgradeTask.this) {
                ModuleManager.getInstance().setUpgradeInfo(null);
            }
        }
    }

    public static final class UpgradeTaskBuilder {
        private final Context context;
        private final int level;
        private AppUpdateInfo updateInfo;
        private int ignoreDays;
        private OnExitApplicationCallback exitCallback;
        private OnUpgradeButtonOnClickListener buttonListener;
        private UpgradeTaskListener taskListener;

        public UpgradeTaskBuilder(Context context, int level) {
            this.context = context;
            this.level = level;
        }

        public UpgradeTaskBuilder setIgnoreDays(int ignoreDays) {
            this.ignoreDays = ignoreDays;
            return this;
        }

        public UpgradeTaskBuilder setUpdateInfo(AppUpdateInfo updateInfo) {
            this.updateInfo = updateInfo;
            return this;
        }

        public UpgradeTaskBuilder setExitCallback(OnExitApplicationCallback exitCallback) {
            this.exitCallback = exitCallback;
            return this;
        }

        public UpgradeTaskBuilder setButtonListener(OnUpgradeButtonOnClickListener buttonListener) {
            this.buttonListener = buttonListener;
            return this;
        }

        public UpgradeTaskBuilder setTaskListener(UpgradeTaskListener taskListener) {
            this.taskListener = taskListener;
            return this;
        }

        /**
         * Null without an update info or a context.
         */
        public UpgradeTask build() {
            if (context == null || updateInfo == null) {
                return null;
            }
            return new UpgradeTask(this);
        }
    }
}
