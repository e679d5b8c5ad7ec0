package com.vivo.upgradelibrary.common.modulebridge;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Where the upgrade library keeps its downloads, and the few file checks it needs. Without a path
 * set by the host, files go to the app's external files dir, or else its files dir, under
 * "upgrade/".
 */
public final class FileBridge {
    private volatile String downloadPath;

    private static final class InstanceHolder {
        private static final FileBridge INSTANCE = new FileBridge();
    }

    private FileBridge() {
    }

    public static FileBridge getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setDownloadPath(String path) {
        downloadPath = path;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    /**
     * The download directory, always ending with a separator.
     */
    public String getDownloadDir() {
        String dir = downloadPath;
        if (TextUtils.isEmpty(dir)) {
            Context context = ModuleManager.getInstance().getContext();
            if (context == null) {
                return "";
            }
            File base = context.getExternalFilesDir(null);
            if (base == null) {
                base = context.getFilesDir();
            }
            dir = new File(base, "upgrade").getAbsolutePath();
        }
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    /**
     * The apk downloaded for this app's package.
     */
    public String getApkPath(Context context) {
        String pkg = context == null ? "" : context.getPackageName();
        return getDownloadDir() + pkg + ".apk";
    }

    /**
     * The patch file of a download task (the task id is the package name).
     */
    public String getPatchFile(String taskId) {
        return getDownloadDir() + taskId + ".patch";
    }

    public boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || ModuleManager.getInstance().getContext() != null;
    }

    public boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public boolean exists(String path) {
        return isFileExists(path);
    }

    public boolean delete(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }
}
