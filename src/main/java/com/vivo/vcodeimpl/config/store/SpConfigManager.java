/*
 * Static front for the per-layer config stores. Each call looks up the module's layer through
 * AppInfo.getModuleLayer, gets or creates the matching SpConfigStore and forwards the call to it.
 * Layers 1 to 3 map to FnkConfigStore, 4 to AppConfigStore and 5 to SdkConfigStore. For any other
 * layer no store exists, so saves do nothing and reads return 0 or null. clearOldConfigs
 * separately finds config files already on disk and wipes them once.
 */
package com.vivo.vcodeimpl.config.store;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.prefs.KeyStorage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpConfigManager {

    private static final String TAG = RuleUtil.genTag("ConfigSPManager");

    /**
     * Caches one store per layer, so the preferences setup and migration in the SpConfigStore
     * constructor run once per layer.
     */
    private static final Map<Integer, SpConfigStore> storesByType = new ConcurrentHashMap<>();

    public static void saveConfig(String moduleId, ModuleConfig moduleConfig) {
        SpConfigStore store = getStore(moduleId);
        if (store != null) {
            store.saveConfig(moduleId, moduleConfig);
        }
    }

    public static void saveUpdateTime(String moduleId) {
        SpConfigStore store = getStore(moduleId);
        if (store != null) {
            store.saveUpdateTime(moduleId);
        }
    }

    public static long getUpdateTime(String moduleId) {
        SpConfigStore store = getStore(moduleId);
        return store != null ? store.getUpdateTime(moduleId) : 0;
    }

    public static long getPTime(String moduleId) {
        SpConfigStore store = getStore(moduleId);
        return store != null ? store.getPTime(moduleId) : 0;
    }

    public static long getCTime(String moduleId) {
        SpConfigStore store = getStore(moduleId);
        return store != null ? store.getCTime(moduleId) : 0;
    }

    public static void savePTime(String moduleId, long PTime) {
        SpConfigStore store = getStore(moduleId);
        if (store != null) {
            store.savePTime(moduleId, PTime);
        }
    }

    public static void saveCTime(String moduleId, long CTime) {
        SpConfigStore store = getStore(moduleId);
        if (store != null) {
            store.saveCTime(moduleId, CTime);
        }
    }

    public static void saveUpdatePTime(String moduleId, long pTime) {
        SpConfigStore store = getStore(moduleId);
        if (store != null) {
            store.saveUpdatePTime(moduleId, pTime);
        }
    }

    public static void saveUpdateCTime(String moduleId, long cTime) {
        SpConfigStore store = getStore(moduleId);
        if (store != null) {
            store.saveUpdateCTime(moduleId, cTime);
        }
    }

    public static long getUpdatePTime(String moduleId) {
        SpConfigStore store = getStore(moduleId);
        return store != null ? store.getUpdatePTime(moduleId) : 0;
    }

    public static long getUpdateCTime(String moduleId) {
        SpConfigStore store = getStore(moduleId);
        return store != null ? store.getUpdateCTime(moduleId) : 0;
    }

    public static ModuleConfig loadConfig(String moduleId) {
        SpConfigStore store = getStore(moduleId);
        return store != null ? store.loadConfig(moduleId) : null;
    }

    public static void clearOldConfigs() {
        // Config files are wiped only while the stored SDK version is below 2438 and memory
        // optimization mode is off.
        boolean isMigrateSuccess = KeyStorage.SdkVersionPrefs.getSdkVersion() >= 2438;
        if (!isMigrateSuccess && !SystemUtil.isMemoryOptimization(TrackerConfigImpl.getInstance().getContext())) {
            // The version is recorded before clearing, so later calls skip this block even when no
            // config file is found.
            KeyStorage.SdkVersionPrefs.setSdkVersion();
            LogUtil.d(TAG, "clear configs");
            List<SpConfigStore> configs = listStores();
            if (configs == null) {
                LogUtil.d(TAG, "config is null!");
                return;
            }
            for (SpConfigStore store : configs) {
                LogUtil.d(TAG, "clear old config:" + store.spName);
                store.clearAll();
            }
        }
    }

    private static List<SpConfigStore> listStores() {
        List<SpConfigStore> configs = new ArrayList<>();
        //shared_prefs/
        String dataDir = new File(TrackerConfigImpl.getInstance().getContext().getFilesDir().getPath()).getParent();
        String[] names = new File(dataDir, "shared_prefs").list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !TextUtils.isEmpty(name) && (name.equals("AppConfigs.xml") || name.equals("SdkConfigs.xml") || name.startsWith("FNKConfigs-"));
            }
        });

        // Returns null, not an empty list, when the directory is missing or holds no matching
        // file; clearOldConfigs checks for that case.
        if (names == null || names.length <= 0 ) return null;
        for (String name : names) {
            // The extension is cut off, so "FNKConfigs-N.xml" becomes "FNKConfigs-N" and yields an
            // FnkConfigStore for "N". Building each store also runs its data migration before it
            // is cleared.
            if (name.lastIndexOf(".") > 0) {
                name = name.substring(0, name.lastIndexOf("."));
                if (name.equals("AppConfigs")) {
                    configs.add(new AppConfigStore("A"));
                }
                if (name.equals("SdkConfigs")) {
                    configs.add(new SdkConfigStore("S"));
                }
                if (name.startsWith("FNKConfigs-F")) {
                    configs.add(new FnkConfigStore("F"));
                }
                if (name.startsWith("FNKConfigs-N")) {
                    configs.add(new FnkConfigStore("N"));
                }
                if (name.startsWith("FNKConfigs-K")) {
                    configs.add(new FnkConfigStore("K"));
                }
            }
        }
        return configs;
    }

    private static SpConfigStore getStore(String moduleId) {
        int type = AppInfo.getModuleLayer(moduleId);
        SpConfigStore store = storesByType.get(type);
        if (store != null) {
            return store;
        }
        // The layer's name from AppInfo becomes the store's spName, which for FnkConfigStore
        // selects its file, "FNKConfigs-" plus that name.
        String name = AppInfo.moduleTypeToString(type);
        switch (type) {
            case 1:
            case 2:
            case 3:
                store = new FnkConfigStore(name);
                break;
            case 4:
                store = new AppConfigStore(name);
                break;
            case 5:
                store = new SdkConfigStore(name);
                break;
            case 0:
                break;
        }
        // A null store is not cached, so an unmapped layer is looked up again on every call.
        if (store != null) {
            storesByType.put(type, store);
        }
        return store;
    }


}
