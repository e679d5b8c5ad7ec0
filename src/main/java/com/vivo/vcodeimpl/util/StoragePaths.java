/*
 * Writes module file bytes into a fixed directory under the app's files dir and prunes that
 * directory. saveModuleFile first runs cleanExpiredFiles when the stored clear time is more than
 * eight hours away. It then refuses to write if memory is reported unavailable, and otherwise
 * copies the bytes. Every failure path reports to the quality event manager and returns an empty
 * string. Cleaning saves the clear time, deletes files by age and then caps the number of files.
 */
package com.vivo.vcodeimpl.util;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.prefs.KeyStorage;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Saves module files and cleans up expired ones.
 */
public final class StoragePaths {
    private static final String TAG = RuleUtil.genTag(StoragePaths.class);

    private StoragePaths() {
    }

    public static String getModuleFileDir() {
        return TrackerConfigImpl.getInstance().getContext().getFilesDir() + "/vcode/module_file";
    }

    public static String buildUniqueName(String key, String reasonId) {
        // Joins key, the current millis and reasonId with underscores, so names built from the
        // same key differ by time.
        return key + "_" + System.currentTimeMillis() + "_" + reasonId;
    }

    /**
     * Returns everything after the second underscore. Example: for "a_123_b" the loop stops at the
     * second '_' at index 5, idx becomes 6, and the result is "b". With fewer than two
     * underscores, or nothing after the second one, idx ends at or past the length and the fixed
     * error name is returned.
     */
    public static String extractFileName(String key) {
        int count = 0;
        int idx = 0;
        char[] keyArray = key.toCharArray();
        for (char each : keyArray) {
            if (each == '_') {
                count++;
            }
            if (count == 2) {
                break;
            }
            idx++;
        }
        idx++;
        String fileName;
        if (idx < key.length()) {
            fileName = key.substring(idx);
        } else {
            fileName = "temp_get_name_error";
        }
        LogUtil.d(TAG, "getFileName = " + fileName);
        return fileName;
    }

    public static String saveModuleFile(String eventId, byte[] datas, String reasonId, String reason) {
        ByteArrayInputStream fis = null;
        String saveResult = "";
        try {
            // clean up at most once every 8 hours
            if (Math.abs(KeyStorage.fileClearPrefs.getFileClearTime() - System.currentTimeMillis()) > 28800000L) {
                cleanExpiredFiles(eventId);
            }
            if (!ModuleConfigManager.getInstance().isMemoryAvailable()) {
                QualityEventManager.getInstance().onParamFailedItem(eventId, 1, reason);
                LogUtil.e(TAG, "copyFile error no left space < 300M");
                // An empty string means failure to callers; it is the same value returned after
                // any caught exception.
                return "";
            }

            fis = new ByteArrayInputStream(datas);
            File moduleDir = new File(getModuleFileDir());
            saveResult = FileUtil.copyFile(fis, moduleDir, reasonId);
        } catch (SecurityException e) {
            QualityEventManager.getInstance().onParamFailedItem(eventId, 5, reason);
            LogUtil.e(TAG, "copyFile error " + e.getMessage());
        } catch (IOException e) {
            QualityEventManager.getInstance().onDiscard(eventId, 53);
            LogUtil.e(TAG, "copyFile error " + e.getMessage());
        } catch (Exception e) {
            QualityEventManager.getInstance().onParamFailedItem(eventId, 100, reason);
            LogUtil.e(TAG, "copyFile error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(fis);
        }
        LogUtil.i(TAG, "copyFile saveResult = " + saveResult);
        return saveResult;
    }

    private static void cleanExpiredFiles(String eventId) {
        try {
            File rootFile = new File(getModuleFileDir());
            // When the directory is missing, the clear time is not saved, so the next save checks
            // again.
            if (!rootFile.exists()) {
                return;
            }

            long currentTime = System.currentTimeMillis();
            // The time is saved before deleting, so an exception during deletion still delays the
            // next attempt by eight hours.
            KeyStorage.fileClearPrefs.setFileClearTime(currentTime);
            // files older than one week expire, at most 1000 files are kept
            int clearCount = deleteFilesByDate(rootFile, currentTime, 604800000L, 1000);
            QualityEventManager.getInstance().onDiscardCount(eventId, 1, clearCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteInvalidFile error ", e);
        }
    }

    private static int deleteFilesByDate(File rootFile, long currentTime, long invalidTime, int maxSize) {
        int deleteCount = 0;
        if (rootFile == null || !rootFile.exists()) {
            LogUtil.e(TAG, "deleteFileByCreateDate: invalid parameters");
            return deleteCount;
        }
        try {
            LogUtil.d(TAG, "invalidTime = " + invalidTime + ", maxSize = " + maxSize);

            File[] files = rootFile.listFiles();

            if (files == null) {
                return deleteCount;
            } else {
                for (File childFile : files) {
                    long timeModify = childFile.lastModified();
                    LogUtil.d(TAG, "lastModified = " + timeModify + ", fileName = " + childFile.getName());
                    // Age is taken from the last-modified time; Math.abs also treats files dated
                    // far in the future as expired.
                    if (Math.abs(currentTime - timeModify) > invalidTime) {
                        childFile.delete();
                        deleteCount++;
                    }
                }
            }

            // The directory is listed again so the count cap applies only to files that survived
            // the age pass.
            files = rootFile.listFiles();
            if (files == null || files.length == 0) {
                return deleteCount;
            }

            int fileSize = files.length;
            // Files from index maxSize onward are removed in the order listFiles returns them,
            // which is not sorted by age. For example, 1005 surviving files lose 5.
            if (fileSize > maxSize) {
                for (int i = maxSize; i < fileSize; i++) {
                    files[i].delete();
                    deleteCount++;
                }
            }

        } catch (Exception e) {
            // An exception ends the pass, but the files already deleted are still counted in the
            // result.
            LogUtil.e(TAG, "deleteFileByCreateDate error! " + e.getMessage());
        }
        return deleteCount;
    }
}
