package com.vivo.upgradelibrary.upmode.appdialog;

/**
 * One answer of the upgrade server for a package: whether a new version exists (stat 210), how it
 * is to be offered (level), and where and what the file is.
 */
public class AppUpdateInfo {
    /** 200 latest version, 210 update offered, 300 server failed, 302 no network, 303 query failed, 400 busy. */
    public int stat = -1;
    /** Upgrade level: -1 not handled; 2, 7, 8 and 9 download silently. */
    public int level = -1;
    public int originalLevel = -1;
    public int vercode;
    public String vername;
    public long size;
    public String filename;
    public String description;
    public String url;
    public String sha256;
    public String patch;
    public long patchSize;
    public String patchSha256;
    public PatchProperty patchProperties;
    public int allowSiUpdate;
    public boolean needUpdate;
    public boolean willShowDialog;
    public boolean isSlient;
    public long silentDownloadTime;
    public int modeFlag;
    public SilentInstallCondition sic;
    private String pkgName;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getSha256() {
        return sha256;
    }

    public String getPatchSha256() {
        return patchSha256;
    }

    /**
     * A fresh info for the same package, with nothing of this answer in it.
     */
    public AppUpdateInfo newInstance() {
        AppUpdateInfo info = new AppUpdateInfo();
        info.setPkgName(pkgName);
        info.modeFlag = modeFlag;
        return info;
    }

    @Override
    public String toString() {
        return "AppUpdateInfo{pkgName=" + pkgName + ", stat=" + stat + ", level=" + level
                + ", vercode=" + vercode + ", vername=" + vername + ", size=" + size
                + ", filename=" + filename + ", patch=" + patch + ", needUpdate=" + needUpdate + "}";
    }

    /**
     * Parsed from the patch string "v2_new_old:patchSize:patchSha256:oldSha256".
     */
    public static class PatchProperty {
        public int newVersionCode;
        public int oldVersionCode;
        public long patchSize;
        public long patchSha256;
        public long oldSha256;
    }

    /**
     * Server conditions for a silent install; condition false skips the power check.
     */
    public static class SilentInstallCondition {
        public boolean condition = true;
    }
}
