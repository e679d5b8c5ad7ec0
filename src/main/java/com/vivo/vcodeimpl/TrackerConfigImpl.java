package com.vivo.vcodeimpl;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.core.CoreManager;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.event.exception.VCodeUncaughtExceptionHandler;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.identifier.IIdentifier;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.selftest.ComponentInitializer;
import com.vivo.vcodeimpl.status.GlobalManager;
import com.vivo.vcodeimpl.util.EventUtil;

/**
 * Setup of the SDK inside the host app: its context, switches and identifier. Null until init
 * has run.
 */
public final class TrackerConfigImpl {
    private static final String TAG = RuleUtil.genTag(TrackerConfigImpl.class);
    public static final long SDK_VERSION = 3000;
    public static final long IMPL_VERSION = 3000;

    private static volatile TrackerConfigImpl sInstance;

    private final Context context;
    private volatile boolean trackerEnabled = true;
    private volatile boolean powerSavingEnabled = true;
    private volatile boolean screenEnabled = true;
    private volatile boolean useEip = false;

    private TrackerConfigImpl(Context context) {
        this.context = context;
    }

    public static TrackerConfigImpl getInstance() {
        return sInstance;
    }

    /**
     * Sets up the SDK once: ids, common request params, the module registry and the core. Later
     * calls only change the identifier.
     */
    public static synchronized void init(Application application, boolean debug, IIdentifier identifier) {
        if (identifier != null) {
            IdentifierManager.getInstance().setIdentifier(identifier);
        }
        if (sInstance != null) {
            return;
        }
        if (debug) {
            LogUtil.setLogValue(true);
        }
        sInstance = new TrackerConfigImpl(application.getApplicationContext());
        Context context = sInstance.context;
        NetworkUtils.updateNetWorkType(context);
        EventUtil.init(SDK_VERSION, IMPL_VERSION);
        AppInfo.init();
        FuseManager.getInstance().init();
        ModuleConfigManager.getInstance().init(context, false);
        QualityEventManager.getInstance().init();
        CoreManager.getInstance().init();
        GlobalManager.getInstance().start();
        ComponentInitializer.registerTestReceiver(context);
        try {
            // Chains to the process's default handler, which a normal app process always has.
            VCodeUncaughtExceptionHandler.getInstance().init();
            VCodeUncaughtExceptionHandler.getInstance().registerAnotherDayListener();
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "crash handler not installed", e);
        }
        LogUtil.i(TAG, "init done");
    }

    /** Registers a module of a component inside the app, setting up the SDK first if needed. */
    public static void initByComponent(Application application, boolean debug, ModuleInfo moduleInfo) {
        init(application, debug, null);
        if (moduleInfo != null && RuleUtil.isLegalModuleId(moduleInfo.getModuleId())) {
            EventUtil.registerModule(moduleInfo);
            CoreManager.getInstance().initModule(moduleInfo);
        }
    }

    /**
     * The module of an event: a registered one, else a new network module of the host app under
     * that id. Null for an illegal id.
     */
    public ModuleInfo getOrRegisterModule(String moduleId) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            return null;
        }
        ModuleInfo info = AppInfo.getModuleInfo(moduleId);
        if (info == null) {
            String versionCode = "0";
            String versionName = "";
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = String.valueOf(pi.versionCode);
                versionName = pi.versionName;
            } catch (Exception e) {
                LogUtil.w(TAG, "no package info");
            }
            info = new ModuleInfo(moduleId, versionCode, versionName, context.getPackageName(), ModuleInfo.TYPE_NET);
            EventUtil.registerModule(info);
            CoreManager.getInstance().initModule(info);
        }
        return info;
    }

    public static void setIdentifierFlags(String moduleId, int flags) {
        IdentifierManager.getInstance().setFlags(flags);
    }

    public Context getContext() {
        return context;
    }

    public String getModuleId() {
        return AppInfo.getSelfModuleId();
    }

    public boolean isTrackerEnabled() {
        return trackerEnabled;
    }

    public void setTrackerEnabled(boolean enabled) {
        trackerEnabled = enabled;
    }

    public boolean isPowerSavingEnabled() {
        return powerSavingEnabled;
    }

    public boolean isScreenEnabled() {
        return screenEnabled;
    }

    public boolean isUseEip() {
        return useEip;
    }
}
