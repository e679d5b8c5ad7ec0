/*
 * Listens, when a system property allows it, for three broadcasts that act on module configs and
 * cache files. One broadcast makes every event of a module non-realtime. Another sets the module's
 * update and retry times to 1. Both push the changed config to the in-memory manager and to
 * storage. A third copies quality and discard cache files from the files directory's temp folder
 * into its vcode folder and into per-file preferences, matching file names with a regex chosen by
 * a system switch.
 */
package com.vivo.vcodeimpl.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.cache.CacheFile;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.store.SpConfigManager;
import com.vivo.vcodeimpl.storage.MigratableSharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigInitializer {

    /**
     * Private, so the only instance is the one built by InstanceHolder.
     */
    private ConfigInitializer() {}

    public static ConfigInitializer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns without registering anything unless the system property reads exactly "yes"; when
     * the property is missing, the default "no" is used.
     */
    public synchronized void registerReceivers(Context context) {
        if (!"yes".equals(SystemUtil.getSystemProperties("com.vivo.vcode.imme", "no"))) {
            LogUtil.d("_V_VCode/ConfigImmediate", " configImmediate can not imme");
            return;
        }
        IntentFilter configFilter =
                new IntentFilter("com.vivo.vcode.imme_config");
        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String moduleId = intent.getExtras().getString("mid");
                ModuleConfig moduleConfig = ConfigManager.getInstance()
                        .getModuleConfig(moduleId);
                // A null config, or one with no events, ends the handler before anything is
                // changed or saved.
                if (moduleConfig == null) {
                    LogUtil.d("_V_VCode/ConfigImmediate", moduleId + " config is empty");
                    return;
                }
                List<ModuleConfig.EventConfig> eventConfigs = moduleConfig.getEventConfigs();
                if (eventConfigs == null || eventConfigs.size() == 0) {
                    LogUtil.d("_V_VCode/ConfigImmediate", moduleId + " event is empty");
                    return;
                }
                for (ModuleConfig.EventConfig eventConfig : eventConfigs) {
                    // Only "1" makes EventConfig.isRealtime true, so "0" turns realtime posting
                    // off for every event of the module.
                    eventConfig.setPostType("0");
                }
                // The changed config goes to the in-memory manager first and then to storage, so
                // both hold the same event settings.
                ConfigManager.getInstance().updateConfig(moduleConfig);
                SpConfigManager.saveConfig(moduleId, moduleConfig);

            }
        }, configFilter);
        // Creates the temp folder that listCacheFiles scans; listCacheFiles also creates it before
        // each listing.
        new File(TrackerConfigImpl.getInstance().getContext().getFilesDir() + "/temp").mkdirs();

        IntentFilter qilter = new IntentFilter("com.vivo.vcode.copy.quality");
        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // No handler is passed to registerReceiver, so Android delivers this on the main
                // thread and the file copying runs there.
                copyCacheFiles();
            }
        }, qilter);

        IntentFilter timeFilter = new IntentFilter("com.vivo.vcode.time");
        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String moduleId = intent.getExtras().getString("mid");
                // Unlike the first receiver, this one reads the stored config, not the in-memory
                // one, and stops if nothing is stored.
                ModuleConfig moduleConfig = SpConfigManager.loadConfig(moduleId);
                if (moduleConfig == null) {
                    return;
                }
                // retry, update
                moduleConfig.setRetryTime(1);
                // 1 is non-zero, so ModuleConfigManager.shouldRequest skips its request-at-once
                // path for a zero update or retry time; here storage is written before memory.
                moduleConfig.setUpdateTime(1);
                SpConfigManager.saveConfig(moduleId, moduleConfig);
                ConfigManager.getInstance().updateConfig(moduleConfig);
            }
        }, timeFilter);
    }

    /**
     * When the quality list is null or empty, it is replaced by an empty list, so the discard
     * files are still copied; an empty discard list ends the method. Each file is read whole,
     * written under the same name into the vcode folder, and stored under the key "quality" or
     * "discard" in preferences named after the file.
     */
    public void copyCacheFiles() {
        List<CacheFile> fileList = listCacheFiles("quality", null);
        if (fileList == null || fileList.size() == 0) {
            LogUtil.w("VCodeI", " quality copy null ");
            fileList = new ArrayList<>();
        }
        for (CacheFile cache : fileList) {
            String quality = FileUtil.readFile(cache.getFile());
            FileUtil.writeFile(new File(TrackerConfigImpl.getInstance().getContext().getFilesDir() + "/vcode/"
                    + cache.getFile().getName()), quality);
            MigratableSharedPreferences
                    pref = new MigratableSharedPreferences(cache.getFile().getName());
            pref.putString("quality", quality);
            pref.sync();
            LogUtil.w("VCodeI", " quality copy complete ");
        }

        List<CacheFile> discardCacheList = listCacheFiles("discard", null);
        if (discardCacheList == null || discardCacheList.size() == 0) {
            LogUtil.w("VCodeI", " discard copy null ");
            return;
        }
        for (CacheFile cache : discardCacheList) {
            String discard = FileUtil.readFile(cache.getFile());

            FileUtil.writeFile(new File(TrackerConfigImpl.getInstance().getContext().getFilesDir() + "/vcode/"
                    + cache.getFile().getName()), discard);
            MigratableSharedPreferences
                    pref = new MigratableSharedPreferences(cache.getFile().getName());
            pref.putString("discard", discard);
            pref.sync();
            LogUtil.w("VCodeI", " discard copy complete ");
        }

    }

    /**
     * Returns the part of the name captured by the tag's regex, or null; matches() must cover the
     * whole file name. With isUseOriginal true, group 1 of the main pattern is returned. Otherwise
     * the process pattern must match and the process name must be non-empty. Group 1 must then
     * equal the process name plus "_", and group 2 is returned. Example: for process "p", group 1
     * must be "p_".
     */
    private String matchCacheName(String fileName, String cacheTag, String processName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        boolean processNameEmpty = TextUtils.isEmpty(processName);
        if (SystemUtil.isUseOriginal()) {
            Pattern mainPattern = Pattern.compile(CacheUtil.getMainRegex(cacheTag));
            Matcher mainMatcher = mainPattern.matcher(fileName);
            if (mainMatcher.matches() && mainMatcher.groupCount() >= 1) {
                return mainMatcher.group(1);
            }
        } else {
            Pattern processPattern = Pattern.compile(CacheUtil.getProcessRegex(cacheTag));
            Matcher processMatcher = processPattern.matcher(fileName);
            if (processMatcher.matches() && !processNameEmpty
                    && processMatcher.groupCount() >= 2) {
                if ((processName + "_").equals(processMatcher.group(1))) {
                    return processMatcher.group(2);
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null tag, a missing temp folder or an empty one; otherwise a list,
     * possibly empty, of files whose names yield a non-empty match. copyCacheFiles passes a null
     * process name, so on the process-pattern branch every file is skipped.
     */
    private List<CacheFile> listCacheFiles(String cacheTag, String newProcessName) {
        if (cacheTag == null) {
            return null;
        }

        List<CacheFile> ret = null;
        File cacheDir = new File(TrackerConfigImpl.getInstance().getContext().getFilesDir() + "/temp");
        cacheDir.mkdirs();
        if (cacheDir.exists()) {
            String[] fileList = cacheDir.list();
            if (fileList != null && fileList.length != 0) {
                ret = new ArrayList<>();
                for (String fileName : fileList) {
                    String moduleName = matchCacheName(fileName, cacheTag, newProcessName);
                    if (!TextUtils.isEmpty(moduleName)) {
                        File file = new File(cacheDir.getAbsolutePath(), fileName);
                        // The file may have been removed after the folder was listed, so it is
                        // checked again before it is added.
                        if (file.exists()) {
                            CacheFile cacheFile = new CacheFile(file, moduleName);
                            ret.add(cacheFile);
                        }
                    }
                }
            }
        }

        return ret;
    }

    private static class InstanceHolder {
        //单例对象
        private static final ConfigInitializer INSTANCE = new ConfigInitializer();
    }

}
