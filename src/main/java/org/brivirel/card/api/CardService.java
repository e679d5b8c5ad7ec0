package org.brivirel.card.api;

import android.content.Context;

/**
 * The card engine's entry, loaded from the engine app by CardServiceLoader.
 */
public interface CardService {
    void setHostAppId(String hostAppId);

    void setHostVersion(int hostVersion);

    void init(Context context, String platform);

    void setKeyguardListener(KeyguardListener listener);

    void notifyKeyguardResult(int result);

    void setStatisticsListener(StatisticsListener listener);

    void useProxyV8(boolean useProxyV8);

    void setJsEnvMode(int mode);

    void bindService();

    void unbindService();

    void createCard(String packageName, String path, String theme, VirtualCardListener listener);

    void install(String packageName, int versionCode, String fileUri, InstallListener listener);

    void uninstall(String packageName, String path);

    void destroy();

    void destroyForUpdate();
}
