/*
 * Decides whether the web core can be used, records the outcome in static state that useV5 and
 * getErrorCode read, and connects V5AdapterDispatcher to the chosen class loader. In PLUGIN mode
 * loadImpl checks requirements through VersionInfo and, on success, loads the core through a
 * cached class loader; in COMPILED mode it takes the app's own class loader. If the check asks for
 * a dex optimisation first, the load is skipped and loadV5 starts a DeferredDexOptTask in the
 * background. Code 0 means the core is in use; any other value gives the reason it is not.
 */
package com.vivo.v5.webkit;

import android.content.Context;

import com.vivo.v5.common.CoreLoader;
import com.vivo.v5.common.DebugLog;
import com.vivo.v5.common.controls.Requirements;
import com.vivo.v5.common.controls.VersionInfo;
import com.vivo.v5.extension.ReportManagerHolder;

import java.io.File;

import org.json.JSONObject;

public class V5Loader {

    public enum CoreType {
        V5, SYSTEM
    }

    public enum LoadType {
        PLUGIN, COMPILED
    }

    private static final String TAG = "V5Loader";

    /**
     * Written only by the loadV5 overload that takes a core type and by setCoreType; the loading
     * steps here do not read it.
     */
    private static CoreType sCoreType = CoreType.V5;
    private static LoadType sLoadType = LoadType.PLUGIN;
    /**
     * -1 before any load and 0 after a successful one; other values are the checkRequirements
     * result, or 5 for a null context, an exception or a core type change.
     */
    private static int sErrorCode = -1;
    /**
     * Shared by fakeLoad and tryLoadFromOwnerApp; once it is set, tryLoadFromOwnerApp returns it
     * instead of loading again.
     */
    private static ClassLoader sClassLoader = null;
    /**
     * Set when checkRequirements returns 2; DeferredDexOptTask reads it and clears it.
     */
    private static boolean sDeferLoadV5 = false;

    private static boolean loadImpl(final Context context, Requirements requirements)
            throws Exception {
        if (context == null) {
            DebugLog.d(TAG, "unable use v5 because internal error!");
            sErrorCode = 5;
            return false;
        }
        try {
            // Initialised with the application context before any VersionInfo query below.
            VersionInfo.init(context.getApplicationContext());
            if (sLoadType == LoadType.PLUGIN) {
                int result = VersionInfo.checkRequirements(requirements);
                // Every branch stores the check result in sErrorCode, so getErrorCode reports the
                // number checkRequirements returned; for example, a blacklisted app gives 1 and
                // useV5 false.
                switch (result) {
                    case 0:
                        ClassLoader classLoader = tryLoadFromOwnerApp(context);
                        V5AdapterDispatcher.initAdapters(classLoader);

                        int coreVersion = VersionInfo.getHostAppId();
                        // 仅用于统计v5_sdk的版本号和渠道号，注意不是v5_core的版本号和渠道号
                        if (ReportManagerHolder.reportInfoMethod == null) {
                            // The reflective lookup is cached in ReportManagerHolder, so it runs
                            // only on the first successful load in the process.
                            ReportManagerHolder.reportInfoMethod =
                                    AdapterLoader.getReflector().loadClass("adapters.ReportManagerAdapter").getMethod("setSDKReportInfo",
                                    long.class, String.class, String.class, int.class);
                        }
                        // Sends only if the reflected method resolved; the last argument is the
                        // host app id held in coreVersion.
                        if (ReportManagerHolder.reportInfoMethod.isAvailable()) {
                            ReportManagerHolder.reportInfoMethod.invoke(new Object[]{Long.valueOf(21400L), "2.14.0.1", "85",
                                    Integer.valueOf(coreVersion)});
                        }
                        DebugLog.d(TAG, "use v5 success!");
                        sErrorCode = 0;
                        break;
                    case 2:
                        DebugLog.d(TAG, "use system because we should dex opt this time, " +
                                "we can use v5 next time!");
                        sErrorCode = 2;
                        sDeferLoadV5 = true;
                        return false;
                    case 1:
                        DebugLog.d(TAG, "use system because this app in blacklist!");
                        sErrorCode = 1;
                        return false;
                    case 4:
                        DebugLog.d(TAG, " use system-app and android-os below 6.0!");
                        sErrorCode = 4;
                        return false;
                    case 3:
                        DebugLog.d(TAG, "unable use v5 because v5 dex not found!");
                        sErrorCode = 3;
                        return false;
                    case 7:
                        DebugLog.d(TAG, "unable use v5 because runtime-process not bit32!");
                        sErrorCode = 7;
                        return false;
                    case 5:
                        DebugLog.d(TAG, "unable use v5 because internal error!");
                        sErrorCode = 5;
                        return false;
                    case 8:
                        DebugLog.d(TAG, "unable use v5 because user requirements");
                        sErrorCode = 8;
                        return false;
                    case 6:
                        DebugLog.d(TAG, "unable use v5 because version not compat!");
                        sErrorCode = 6;
                        return false;
                    default:
                        DebugLog.d(TAG, "unable use v5 because error > " + result);
                        sErrorCode = result;
                        return false;
                }
            } else {
                // COMPILED mode skips the requirements check and reports success whenever no
                // exception occurs.
                ClassLoader classLoader = fakeLoad(context);
                V5AdapterDispatcher.initAdapters(classLoader);
                addPermissions(context);
            }
            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    private static ClassLoader fakeLoad(Context context) {
        // Caches the app's own class loader, so a later tryLoadFromOwnerApp returns this loader
        // too.
        sClassLoader = context.getClassLoader();
        sErrorCode = 0;
        return sClassLoader;
    }

    private static ClassLoader tryLoadFromOwnerApp(final Context context) {
        if (sClassLoader == null) {
            // Loads the core library and its optimised dex from the paths that VersionInfo
            // reports; this runs only while no loader is cached.
            sClassLoader = CoreLoader.load(context, "libv5_core.so",
                    "v5_odex", VersionInfo.getLibDirPath(),
                    VersionInfo.getLibPath());
        }
        return sClassLoader;
    }

    private static void addPermissions(Context context) {
        if (context == null) {
            return;
        }
        // For a files dir of /data/data/app/files, the parent plus the separator gives
        // /data/data/app/, which is passed to chmodExecutable.
        String sdcardParentPath = context.getFilesDir().getParent();
        String dirLight = sdcardParentPath + File.separator;
        VersionInfo.chmodExecutable(dirLight);
    }

    public static boolean loadV5(final Context context) {
        return loadV5(context, Requirements.High);
    }

    public static boolean loadV5(final Context context, final Requirements requirements) {
        boolean result = true;
        try {
            result = loadImpl(context, requirements);
            if (sLoadType == LoadType.PLUGIN) {
                // Runs in PLUGIN mode whatever loadImpl returned, including after a null context.
                VersionInfo.requestConfigs();
                if (sDeferLoadV5) {
                    Thread asyncDexOptThread = new Thread(new DeferredDexOptTask());
                    asyncDexOptThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sErrorCode = 5;
            return false;
        }
        return result;
    }

    public static boolean loadV5(Context context, CoreType coreType, LoadType loadType) {
        return loadV5(context, coreType, loadType, Requirements.High);
    }

    public static boolean loadV5(Context context, CoreType coreType, LoadType loadType, Requirements requirements) {
        sCoreType = coreType;
        sLoadType = loadType;
        return loadV5(context, requirements);
    }

    public static boolean useV5() {
        return sErrorCode == 0;
    }

    public static int getErrorCode() {
        return sErrorCode;
    }

    public static CoreType getCoreType() {
        return sCoreType;
    }

    /**
     * Switching to a different core type after a successful load sets code 5, so useV5 turns
     * false; setting the same type leaves the code unchanged.
     */
    protected static void setCoreType(CoreType coreType) {
        if (V5Loader.sCoreType != coreType) {
            if (sErrorCode == 0) {
                sErrorCode = 5;
            }
        }
        V5Loader.sCoreType = coreType;
    }

    public static LoadType getLoadType() {
        return sLoadType;
    }

    public static JSONObject getReportsInfo() {
        return VersionInfo.getDeviceInfo();
    }

    /**
     * Loads and caches the core class loader in the background, then persists the core hash. It
     * changes neither sErrorCode nor the adapters, so useV5 keeps its value in this process.
     */
    private static final class DeferredDexOptTask implements Runnable {

        @Override
        public final void run() {
            // Locking on the class and clearing the flag first mean that a second task started in
            // the meantime finds the flag false and does nothing.
            synchronized (V5Loader.class) {
                try {
                    if (sDeferLoadV5) {
                        sDeferLoadV5 = false;
                        tryLoadFromOwnerApp(VersionInfo.getAppContext());
                        VersionInfo.persistCoreHash();
                        DebugLog.d(TAG, "v5 dex opt succeed!");
                    }
                } catch (Exception e) {
                    DebugLog.d(TAG, "v5 dex opt failed!");
                    e.printStackTrace();
                }
            }
        }
    }
}
