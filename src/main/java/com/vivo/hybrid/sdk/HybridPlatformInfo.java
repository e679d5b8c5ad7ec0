/*
 * Holds version details of the platform package as filled in by
 * HybridManager.getHybridPlatformInfo; only the version code can be read back, and it stays 0 when
 * the package is not installed.
 */
package com.vivo.hybrid.sdk;

public class HybridPlatformInfo {
  private int versionCode;
  private String versionName;
  private String platformVersionName;
  private int platformVersion;

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public void setVersionCode(int versionCode) {
    this.versionCode = versionCode;
  }

  public void setPlatformVersionName(String platformVersionName) {
    this.platformVersionName = platformVersionName;
  }

  public void setPlatformVersion(int platformVersion) {
    this.platformVersion = platformVersion;
  }
}
