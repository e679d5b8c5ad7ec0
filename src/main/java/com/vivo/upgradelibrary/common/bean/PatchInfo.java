package com.vivo.upgradelibrary.common.bean;

/**
 * The three files of a patch run: the installed apk, the apk to build, and the patch.
 */
public class PatchInfo {
    private final String oldApkPath;
    private final String newApkPath;
    private final String patchPath;
    private int cacheMemory;
    private int threadNum = 1;

    public PatchInfo(String oldApkPath, String newApkPath, String patchPath) {
        this.oldApkPath = oldApkPath;
        this.newApkPath = newApkPath;
        this.patchPath = patchPath;
    }

    public String getOldApkPath() {
        return oldApkPath;
    }

    public String getNewApkPath() {
        return newApkPath;
    }

    public String getPatchPath() {
        return patchPath;
    }

    public int getCacheMemory() {
        return cacheMemory;
    }

    public int getThreadNum() {
        return threadNum;
    }
}
