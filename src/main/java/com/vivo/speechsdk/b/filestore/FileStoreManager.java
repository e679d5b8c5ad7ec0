/*
 * Names recording files by timestamp and keeps cache directories bounded. The name pattern is
 * zero-padded from year to second, so sorting names as strings sorts them by creation time, and
 * both cleanup routines rely on this. cleanAsync runs cleanDirectory on a pool thread: it keeps
 * the newest files until their total size passes the quota and deletes the rest. removeOldestFile
 * deletes, synchronously, the earliest-named file once the directory holds maxFileCount entries.
 * The quota choice and the count limit are static settings that apply to every caller.
 */
package com.vivo.speechsdk.b.filestore;

import android.text.TextUtils;

import com.vivo.speechsdk.common.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.common.utils.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * FileStoreManager负责缓存文件的管理
 * 1. 文件储存空间控制，避免占用太多存储空间
 */
public class FileStoreManager {

    private static String tag = "FileStoreManager";

    private static final int DEFAULT_MAX_FILE_COUNT = 100;

    /**
     * 50 MiB, used when largeQuota is false.
     */
    private static final long SIZE_LIMIT_SMALL = 50 * 1024 * 1024;

    /**
     * 1 GiB, the default quota because largeQuota starts true.
     */
    private static final long SIZE_LIMIT_LARGE = 1024 * 1024 * 1024;

    private static String DATE_PATTERN = "yyyy_MM_dd_HH_mm_ss";

    /**
     * While one cleanup is pending, further cleanAsync requests are dropped, not queued.
     */
    private static volatile boolean cleaning = false;

    private static boolean largeQuota = true;

    private static int maxFileCount = DEFAULT_MAX_FILE_COUNT;

    public static final String PCM_SUFFIX = ".pcm";

    public static final String WAV_SUFFIX = ".wav";

    public static final String OPUS_SUFFIX = ".opus";

    public static String newPcmName() {

        return timestampName(".pcm");
    }

    public static String newWavName() {
        return timestampName(".wav");
    }

    /**
     * The format has one-second resolution, so two names created within the same second are
     * identical.
     */
    public static String timestampName(String extension) {
        return new SimpleDateFormat(DATE_PATTERN).format(new Date()) + extension;
    }

    public static void setMaxFileCount(int count) {
        maxFileCount = count;
    }

    public static String newOpusName() {
        return timestampName(".opus");
    }

    public static void cleanForStore(FileStore store) {
        if (null != store && !TextUtils.isEmpty(store.getDirectory())) {
            cleanAsync(store.getDirectory());
        }
    }

    public static void cleanAsync(final String dir) {
        // The flag is checked and then set in two steps, and it is cleared only when
        // cleanDirectory returns.
        if (!(TextUtils.isEmpty(dir)) && !cleaning) {
            cleaning = true;
            DefaultThreadCachePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    cleanDirectory(dir);
                    cleaning = false;
                }
            });
        }
    }

    /**
     * Every entry counts toward the limit, subdirectories included, but only a regular file is
     * deleted, and at most one per call. With maxFileCount 100, a directory of 100 entries loses
     * one and drops to 99; a directory of 99 is left alone.
     */
    public static void removeOldestFile(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File dirFile = new File(dir);
        if (!dirFile.isDirectory()) {
            return;
        }
        String[] fileNameList = dirFile.list();
        if (fileNameList == null) {
            return;
        }
        if (fileNameList.length < maxFileCount) {
            return;
        }
        // Ascending order puts the earliest timestamp first, so the loop deletes the oldest
        // regular file.
        Arrays.sort(fileNameList);
        for (String fileName : fileNameList) {
            File file = new File(dir, fileName);
            if (file.isFile()) {
                file.delete();
                LogUtil.e(tag, "delete file: " + file.getName());
                break;
            }
        }
    }

    /**
     * Sorting in reverse order puts the newest names first. The file whose size pushes the running
     * total over the limit is deleted too, along with every file after it. With a 50 MiB limit and
     * files of 30, 15 and 10 MiB from newest to oldest, the totals are 30, 45 and 55, so only the
     * 10 MiB file goes.
     */
    private static void cleanDirectory(String parent) {
        File parentFile = new File(parent);
        if (!parentFile.isDirectory()) {
            return;
        }

        String[] fileNameList = parentFile.list();

        if (fileNameList == null || fileNameList.length == 0) {
            return;
        }

        long sizeLimit = largeQuota ? SIZE_LIMIT_LARGE : SIZE_LIMIT_SMALL;

        long fileSizeSum = 0;
        boolean sizeLargeThanLimit = false;

        Arrays.sort(fileNameList, Collections.<String>reverseOrder());

        for (String fileName : fileNameList) {

            File file = new File(parentFile.getAbsolutePath() + File.separator + fileName);

            if (!sizeLargeThanLimit) {
                fileSizeSum += file.length();
                if (fileSizeSum > sizeLimit) {
                    sizeLargeThanLimit = true;
                }
            }

            if (sizeLargeThanLimit) {
                file.delete();
                LogUtil.e(tag, "delete file: " + fileName);
            }

        }

    }

    public static void setLargeQuota(boolean largeQuota) {
        FileStoreManager.largeQuota = largeQuota;
    }

}
