/*
 * Static file helpers that change a path's mode and owner, copy a tree from the app's assets to
 * the file system, and create files or folders only when they are missing. copyAssets walks the
 * asset tree recursively. It creates each destination folder with createDirsIfNeed and hands each
 * leaf file to extractAsset. Failures are logged and reported through return codes or booleans
 * rather than thrown.
 */
package com.vivo.vipc.internal.common.file;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;

import com.vivo.vipc.internal.support.VipcLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 文件操作相关函数
 * + 文件权限
 * + 拷贝
 * + 创建文件 || 文件夹
 */
public class VipcFileUtils {

    private static final String TAG = "VipcFileUtils";

    /**
     * 调用函数设置文件权限
     *
     * @param path：文件路径
     * @param mode：权限
     */
    public static int setPermissions(String path, int mode) {
        // Passing -1 for both ids skips the chown step, so only the mode is changed.
        return setPermissions(path, mode, -1, -1);
    }

    /**
     * 调用函数设置文件权限
     *
     * @param path：文件路径
     * @param mode：权限
     * @param uid
     * @param gid
     */
    public static int setPermissions(String path, int mode, int uid, int gid) {
        VipcLog.verbose(TAG, "setPermissions: path=" + path + " mode=" + mode + " uid=" + uid + " gid=" + gid);
        // The return value is 0 on success, -1 for an empty path, or the errno of the failing
        // system call.
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        try {
            Os.chmod(path, mode);
        } catch (ErrnoException e) {
            VipcLog.warn(TAG, "failed to chmod " + mode + "(" + path + ") ");
            return e.errno;
        }

        // chown runs only when one id is non-negative; a -1 passed to chown leaves that id
        // unchanged. For example, uid 1000 with gid -1 changes the owner only.
        if (uid >= 0 || gid >= 0) {
            try {
                Os.chown(path, uid, gid);
            } catch (ErrnoException e) {
                VipcLog.warn(TAG, "failed to chmod(" + path + ")");
                return e.errno;
            }
        }
        return 0;
    }

    /**
     * 将srcPath的文件拷贝到destDirPath
     *
     * @param srcPath:源文件/文件夹路径
     * @param destDirPath:目标文件夹路径
     */
    public static void copyAssets(Context context, String srcPath, String destDirPath) {
        try {

            // When src is a file, destDirPath names the destination file itself rather than a
            // folder.
            if (TextUtils.isEmpty(destDirPath)) {
                VipcLog.debug(TAG, "copyAssets: invalid dest path");
                return;
            }

            VipcLog.verbose(TAG, "copyAssets: srcPath:" + srcPath);
            VipcLog.verbose(TAG, "copyAssets: destDirPath:" + destDirPath);
            // An empty srcPath lists the asset root. A file, a missing path and an empty folder
            // all list as an empty array, so all three take the file branch below.
            String[] fileNames = context.getAssets().list(TextUtils.isEmpty(srcPath) ? "" : srcPath);
            VipcLog.verbose(TAG, "copyAssets: fileNames:" + Arrays.toString(fileNames));
            if (null == fileNames) {
                VipcLog.debug(TAG, "copyAssets: files name invalid");
                return;
            }

            if (fileNames.length > 0) {//如果是目录
                VipcLog.verbose(TAG, "copyAssets: src is a folder");
                // The destination folder must exist before the children are copied into it; if it
                // cannot be created, nothing under it is copied.
                if (!createDirsIfNeed(destDirPath)) {
                    VipcLog.debug(TAG, "copyAssets: create dest folder failed");
                    return;
                }
                for (String fileName : fileNames) {
                    // 如果是第一次调用的源文件夹
                    if (TextUtils.isEmpty(srcPath)) {
                        VipcLog.verbose(TAG, "copyAssets: src is root folder");
                        copyAssets(context, fileName, destDirPath + File.separator + fileName);
                    } else {
                        VipcLog.verbose(TAG, "copyAssets: src is sub folder");
                        copyAssets(context, srcPath + File.separator + fileName, destDirPath + File.separator + fileName);
                    }
                }
            } else {//如果是文件
                VipcLog.verbose(TAG, "copyAssets: src is a file");
                File file = new File(destDirPath);
                // An existing destination is never overwritten, so an older copy stays in place.
                if (file.exists()) {
                    VipcLog.debug(TAG, "copyAssets: file already exist, skip copy");
                } else {
                    extractAsset(context, srcPath, file);
                }
            }
        } catch (Exception e) {
            // Each recursive call has its own catch, so a failure on one child is logged and its
            // siblings are still copied.
            VipcLog.errorWithCause(TAG, "failed to copyAssets", e);
        }
    }

    /**
     * 将assets内路径为“assetName”的文件copy到destFile
     *
     * @param context:app的context
     * @param assetName：assets内文件名
     * @param destFile：copy后的目标文件
     */
    public static boolean extractAsset(Context context, String assetName, File destFile) {
        // Returns true only after the whole stream is written and both streams are closed; any
        // IOException, including a missing parent folder, gives false.
        if (TextUtils.isEmpty(assetName) || null == destFile) {
            VipcLog.debug(TAG, "extractAsset: invalid param");
            return false;
        }
        VipcLog.verbose(TAG, "extractAsset: " + "assetName=" + assetName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            // Copies in 8 KB chunks until read signals end of stream with -1, writing only the len
            // bytes actually read.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Each stream is set to null after a successful close, so the finally block does not
            // close it a second time.
            in.close();
            in = null;
            out.close();
            out = null;
            VipcLog.verbose(TAG, "success to extractAsset");
            return true;
        } catch (IOException e) {
            VipcLog.errorWithCause(TAG, "failed to extractAsset", e);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
        return false;
    }

    /**
     * 创建文件（如果需要）
     *
     * @param file:需要创建的文件
     */
    public static boolean createFileIfNeed(File file) {
        // Returns true when the path already exists, even if it is a folder, or when it is newly
        // created; a null file gives false.
        boolean fileCreated = false;
        if (null == file) {
            VipcLog.debug(TAG, "createFileIfNeed: file null");
        } else {
            if (file.exists()) {
                fileCreated = true;
                VipcLog.debug(TAG, "createFileIfNeed: file exists");
            } else {
                try {
                    fileCreated = file.createNewFile();
                } catch (IOException | SecurityException e) {
                    VipcLog.errorWithCause(TAG, "failed to create file : " + file.getAbsolutePath(), e);
                }
            }
            VipcLog.debug(TAG, "createFileIfNeed: fileCreated =" + fileCreated);
        }
        return fileCreated;
    }

    /**
     * An empty path returns false without touching the file system.
     */
    public static boolean createFileIfNeed(String path) {
        VipcLog.verbose(TAG, "createFileIfNeed: path=" + path);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return createFileIfNeed(new File(path));
    }

    /**
     * 创建文件夹（如果需要）
     *
     * @param dirs:需要创建的文件夹
     */
    public static boolean createDirsIfNeed(File dirs) {
        // Returns true when the path already exists or when mkdirs creates it together with any
        // missing parents; a null argument gives false.
        boolean dirsCreated = false;
        if (null == dirs) {
            VipcLog.debug(TAG, "createDirsIfNeed: file null");
        } else {
            if (dirs.exists()) {
                dirsCreated = true;
                VipcLog.debug(TAG, "createDirsIfNeed: dir exists");
            } else {
                try {
                    dirsCreated = dirs.mkdirs();
                } catch (SecurityException e) {
                    VipcLog.errorWithCause(TAG, "failed to create dirs", e);
                }
            }
            VipcLog.debug(TAG, "createDirsIfNeed: dirsCreated =" + dirsCreated);
        }
        return dirsCreated;
    }

    /**
     * An empty path returns false without touching the file system.
     */
    public static boolean createDirsIfNeed(String path) {
        VipcLog.verbose(TAG, "createDirsIfNeed: path=" + path);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return createDirsIfNeed(new File(path));
    }
}
