package com.vivo.upgradelibrary.common.modulebridge;

import android.content.Context;

import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.chain.AppUpdateRequest;
import com.vivo.upgradelibrary.common.modulebridge.bridge.ErrorBridge;
import com.vivo.upgradelibrary.common.modulebridge.bridge.HttpDnsBridge;
import com.vivo.upgradelibrary.common.net.BaseRequest;
import com.vivo.upgradelibrary.common.report.UpgradeReporter;
import com.vivo.upgradelibrary.common.upgrademode.UpgradeInfo;
import com.vivo.upgradelibrary.common.utils.BuildUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * The logic modules of the upgrade library: the host context and identifiers, the query request
 * and its server address, the reporter, and the upgrade running now.
 *
 * The server address is the system property "vivo.upgrade.query.url"; without it, this machine.
 */
public final class ModuleManager {
    public static final String QUERY_URL_PROPERTY = "vivo.upgrade.query.url";
    private static final String DEFAULT_QUERY_URL = "http://127.0.0.1/upgrade/query";

    private volatile Context context;
    private volatile Identifier identifier;
    private volatile UpgradeInfo upgradeInfo;
    private volatile HttpDnsBridge httpDnsBridge;
    private final UpgradeReporter reporter = new UpgradeReporter();
    private final UpgradeNotifier notifier = new UpgradeNotifier();
    private final HashHelper hashHelper = new HashHelper();
    private final BaseRequest<AppUpdateInfo> request = new AppUpdateRequest();

    private static final class InstanceHolder {
        private static final ModuleManager INSTANCE = new ModuleManager();
    }

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context, Identifier identifier) {
        this.context = context == null ? null : context.getApplicationContext();
        this.identifier = identifier;
    }

    public Context getContext() {
        return context;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public HashHelper getHashHelper() {
        return hashHelper;
    }

    public String getQueryUrl() {
        return System.getProperty(QUERY_URL_PROPERTY, DEFAULT_QUERY_URL);
    }

    public UpgradeNotifier getNotifier() {
        return notifier;
    }

    public ErrorBridge getErrorBridge() {
        return notifier;
    }

    public UpgradeReporter getReporter() {
        return reporter;
    }

    public UpgradeReporter getStatsReporter() {
        return reporter;
    }

    public BaseRequest<AppUpdateInfo> getRequest() {
        return request;
    }

    public BaseRequest<AppUpdateInfo> getUpdateInfoRequest() {
        return request;
    }

    /**
     * A query for the host app's own package.
     */
    public AppUpdateInfo getRequestParams() {
        AppUpdateInfo info = createUpdateInfo();
        info.setPkgName(AppContextProvider.getInstance().getPackageName());
        return info;
    }

    public HttpDnsBridge getHttpDnsBridge() {
        return httpDnsBridge;
    }

    public void setHttpDnsBridge(HttpDnsBridge httpDnsBridge) {
        this.httpDnsBridge = httpDnsBridge;
    }

    public String getDeviceParam() {
        return BuildUtils.getDeviceType();
    }

    /**
     * A blank answer carrying the current request flags.
     */
    public AppUpdateInfo createUpdateInfo() {
        AppUpdateInfo info = new AppUpdateInfo();
        Integer flags = UpgradeFlags.getFlags();
        info.modeFlag = flags == null ? 0 : flags;
        return info;
    }
}
