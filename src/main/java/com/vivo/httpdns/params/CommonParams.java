package com.vivo.httpdns.params;

/**
 * Facts about the host app sent with monitor events and requests.
 */
public interface CommonParams {
    String getAppName();

    String getAppVersion();

    String getSdkVersion();

    String getUid();
}
