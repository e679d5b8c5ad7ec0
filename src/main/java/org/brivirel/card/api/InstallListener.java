package org.brivirel.card.api;

/**
 * code 0 is success; 997 means the install could not be started.
 */
public interface InstallListener {
    void onInstallResult(String packageName, int code);
}
